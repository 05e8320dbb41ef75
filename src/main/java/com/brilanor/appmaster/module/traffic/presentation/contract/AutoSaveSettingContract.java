/*
 * Declares the presenter and view pair for the auto-save settings screen. The presenter reads,
 * writes and binds values per SettingItem row and tracks unsaved edits. The view exits the screen,
 * opens time pickers and radio dialogs for a row, and shows a row's checked state.
 */
package com.brilanor.appmaster.module.traffic.presentation.contract;

import android.view.View;

import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;
import com.brilanor.appmaster.module.traffic.presentation.autosave.AutoSavePresenter.SettingItem;

public interface AutoSaveSettingContract {
    interface AutoSaveSettingPresenter extends BaseContract.BasePresenter {

        boolean hasUnsavedChanges();

        void refreshItems();

        void resetToDefaults();

        void selectDialogItem(int resId);

        <E extends Object> E getValue(SettingItem item);

        /**
         * Binds one setting row to its view; clicks and typed values go through onItemClick and
         * setValue.
         */
        void bindItem(SettingItem item, View view);

        void onItemClick(SettingItem item);

        <T> void setValue(SettingItem item, T value);
    }

    interface AutoSaveSettingView extends BaseContract.BaseView {
        void exitToRoot();

        void dismissDialog();

        void showTimePicker(SettingItem item);

        String[] getTrafficAlertHintTitles();

        /**
         * The chosen option comes back through the listener, not as a return value.
         */
        void showRadioDialog(SettingItem item, CustomRadioGroup.OnCheckedListener listener);

        /**
         * The value is a boxed Boolean, so callers may pass null.
         */
        void setRowChecked(View itemView, Boolean value);
    }
}
