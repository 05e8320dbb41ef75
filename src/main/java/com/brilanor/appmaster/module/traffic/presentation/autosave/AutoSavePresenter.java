/*
 * Drives a traffic-saving settings screen by keeping a working copy of the settings and a snapshot
 * of the last loaded or written values. bindItem attaches a small Refresher to each row view, and
 * those refreshers redraw rows from the working copy. onFragmentEnter loads the stored settings
 * and redraws the rows. A click either flips a switch or opens a dialog whose listener calls back
 * into setValue, which checks permission, stores the value and redraws that row. selectDialogItem
 * writes the settings and leaves the screen, and onStop disposes the use cases.
 */
package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultObserver;
import com.brilanor.appmaster.base.utils.RootUtil;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.base.utils.ViewUtils;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.traffic.presentation.contract.AutoSaveSettingContract;
import com.brilanor.appmaster.module.traffic.domain.usecase.AutoSaveUseCases;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;

/**
 * 流量自动节省设置页面的 Presenter
 *
 */
public class AutoSavePresenter extends BaseSettingPresenter implements AutoSaveSettingContract.AutoSaveSettingPresenter {
    /**
     * Rows of the settings screen, and each constant needs a case in getValue, storeValue and
     * bindItem. The six switch items hold Boolean values. The traffic limit, hint type and lock
     * length hold Integer values, and the start and end times hold String values.
     */
    public static enum SettingItem{
        /**
         * 流量超额报警开关
         */
        TRAFFIC_OVER_ALERT_SWITCH,
        /**
         * 流量限制
         */
        TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT,
        /**
         * 提醒方式
         */
        TRAFFIC_OVER_ALERT_TRAFFIC_HINT,
        /**
         * 新安装应用的移动网络开关
         */
        NEW_INSTALLED_APP_MOBILE_SWITCH,
        /**
         * 新安装应用的wifi开关
         */
        NEW_INSTALLED_APP_WIFI_SWITCH,
        /**
         * 时段断网开关
         */
        TIMEZONE_DISALBE_NETWORK_SWITCH,
        /**
         * 起始时间
         */
        TIMEZONE_DISALBE_NETWORK_START_TIME,
        /**
         * 结束时间
         */
        TIMEZONE_DISALBE_NETWORK_END_TIME,
        /**
         * 锁屏断网开关
         */
        LOCK_DISALBE_NETWORK_SWITCH,
        /**
         * 锁屏断网时长
         */
        LOCK_DISALBE_NETWORK_TIME_LENGTH,
        /**
         * 打开wifi时关闭移动网络开关
         */
        DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH
    }
    /**
     * Redraws one bound row from the current working copy; the binder classes implement it and
     * bindItem keeps them in updaters.
     */
    interface Refresher {
        void refresh();
    }

    private AutoSaveSettingContract.AutoSaveSettingView view;
    /**
     * Holds one refresher per item, filled by bindItem; binding the same item again replaces the
     * earlier refresher.
     */
    private ArrayMap<SettingItem, Refresher> updaters;
    /**
     * Working copy edited by storeValue and read by getValue and the bind methods; saveSettings
     * writes this object.
     */
    private AutoSaveSettingInfoEntity settings;
    /**
     * A copy of the last loaded or saved settings. hasUnsavedChanges compares it with settings to
     * detect unsaved edits.
     */
    private AutoSaveSettingInfoEntity savedSettings;
    /**
     * reader runs in onFragmentEnter, writer in saveSettings and flagStore on dialog choice 1;
     * onStop disposes all three.
     */
    private AutoSaveUseCases.GetAutoSaveSettingUseCase reader;
    private AutoSaveUseCases.SaveAutoSaveSettingUseCase writer;
    private AutoSaveUseCases.SetAutoSaveEnabledUseCase flagStore;

    public AutoSavePresenter(AutoSaveSettingContract.AutoSaveSettingView view) {
        super(view);
        this.view = view;
        // Sized to the number of items, since each item gets at most one refresher.
        updaters = new ArrayMap<>(SettingItem.values().length);
        settings = new AutoSaveSettingInfoEntity();
        savedSettings = new AutoSaveSettingInfoEntity();
        reader = new AutoSaveUseCases.GetAutoSaveSettingUseCase();
        writer = new AutoSaveUseCases.SaveAutoSaveSettingUseCase();
        flagStore = new AutoSaveUseCases.SetAutoSaveEnabledUseCase();
    }

    /**
     * Redraws a single row; an item that was never bound is skipped without error.
     */
    private void refreshItem(SettingItem item) {
        Refresher refresher = updaters.get(item);
        if (refresher != null) {
            refresher.refresh();
        }
    }

    /**
     * Only three items are gated, and every other item always passes. A refusal shows the root
     * dialog and returns false, so setValue drops the change.
     */
    private boolean checkPermission(SettingItem item) {
        boolean satisfy = true;
        if (item == SettingItem.LOCK_DISALBE_NETWORK_SWITCH
                || item == SettingItem.TIMEZONE_DISALBE_NETWORK_SWITCH
                || item == SettingItem.TRAFFIC_OVER_ALERT_TRAFFIC_HINT) {
            // From Lollipop on, these items need the app to be a system package
            satisfy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || SystemInfoUtils
                    .isSystemPackage(activity, activity.getPackageName());
            if (!satisfy){
                RootUtil.showRootDialog(activity, null);
            }
        }
        return satisfy;
    }

    /**
     * The snapshot is taken before the write is started, so hasUnsavedChanges reports no pending
     * change even while the write is still running.
     */
    private void saveSettings() {
        savedSettings.copyFrom(settings);
        writer.execute(DefaultObserver.create(), settings);
    }

    /**
     * The caller picks T and the cast is unchecked, so asking for the wrong type, such as Integer
     * for a switch item, fails with ClassCastException where the result is used. Every current
     * item has a case, so the default branch only fires for a constant added without one.
     */
    @Override
    public <T> T getValue(SettingItem item){
        Object result;
        switch (item){
            case TRAFFIC_OVER_ALERT_SWITCH:
                result = settings.isTrafficOverAlertEnable();
                break;
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
                result = settings.isDisableMobileWhenWifiOpened();
                break;
            case LOCK_DISALBE_NETWORK_SWITCH:
                result = settings.isLockDisableNetworkEnable();
                break;
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
                result = settings.isTimezoneDisableNetworkEnable();
                break;
            case NEW_INSTALLED_APP_WIFI_SWITCH:
                result = settings.isNewInstalledAppWifiEnable();
                break;
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                result = settings.isNewInstalledAppMobileEnable();
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                result = settings.getTrafficOverAlertLimit();
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                result = settings.getTrafficOverAlertTrafficHintType();
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
                result = settings.getTimezoneDisableNetWorkEnd();
                break;
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                result = settings.getTimezoneDisableNetWorkStart();
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                result = settings.getLockDisableNetWorkTimeLength();
                break;
            default:
                throw new IllegalArgumentException("请检查FunctionType的功能是否全部实现？");
        }
        //noinspection unchecked
        return (T) result;
    }

    /**
     * Choice 1 writes only when the working copy differs from the snapshot, but it always sets the
     * enabled flag, shows the apply toast and leaves. Choice 2 writes even with no changes and
     * leaves without touching the flag. Any other id does nothing.
     */
    @Override
    public void selectDialogItem(int id) {
        switch (id) {
            case 1:
                if (hasUnsavedChanges()) {
                    saveSettings();
                    refreshItems();
                }
                flagStore.execute(DefaultObserver.create(), true);
                ToastUtils.showShort(activity, R.string.traffic_auto_save_setting_apply_toast);
                view.exitToRoot();
                break;
            case 2:
                saveSettings();
                view.exitToRoot();
                break;
        }
    }
    /**
     * Lock lengths offered by the length dialog; setLockTimeByIndex stores the value found at the
     * chosen index.
     */
    public static final int[] lengthOptions = new int[]{1, 5, 10, 15, 30};
    /**
     * Formats the stored length through a string resource; views that are not LinearItemView are
     * left unchanged.
     */
    void bindTimeLengthItem(View view, SettingItem item) {
        if (view instanceof LinearItemView) {
            ((LinearItemView) view).setValue(
                    activity.getResources().getString(R.string.traffic_lock_disable_net_select_item,
                            this.<Integer>getValue(item)));
            ViewUtils.refresh(view);
        }
    }
    /**
     * Maps a radio index to a length, so index 2 stores 10. An index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException before the dialog is dismissed.
     */
    final void setLockTimeByIndex(SettingItem item, int index) {
        setValue(item, lengthOptions[index]);
        view.dismissDialog();
    }
    /**
     * Picks a binder by item kind and registers it, so later refreshItem and refreshItems calls
     * redraw this view. It does not draw the row itself; the first drawing comes from the next
     * refresh, such as the one in onFragmentEnter.
     */
    @Override
    public void bindItem(SettingItem item, View view){
        Refresher refresher = null;
        switch (item){
            case TRAFFIC_OVER_ALERT_SWITCH:
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
            case LOCK_DISALBE_NETWORK_SWITCH:
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
            case NEW_INSTALLED_APP_WIFI_SWITCH:
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                refresher = SwitchItemBinder.create(this, view, item);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                refresher = PercentItemBinder.create(this, view, item);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                refresher = HintItemBinder.create(this, view, item);
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                refresher = TextItemBinder.create(this, view, item);
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                refresher = TimeLengthItemBinder.create(this, view, item);
                break;
        }
        if (refresher != null) {
            updaters.put(item, refresher);
        }
    }
    @Override
    public <T> void setValue(SettingItem item, T value) {
        // When checkPermission refuses, nothing is stored or redrawn, so a tapped switch keeps
        // showing its old state.
        if (checkPermission(item)) {
           storeValue(item, value);
            refreshItem(item);
        }
    }
    @Override
    public void onFragmentEnter(){
        // The observer applies a non-null result to the working copy only while the view is
        // attached, but it always takes the result as the new snapshot.
        reader.execute(new DefaultObserver<AutoSaveSettingInfoEntity>() {
            public void applySettings(AutoSaveSettingInfoEntity result){
                if (result != null) {
                    if (!view.isDetached()) {
                        // Skipping an equal result avoids a needless redraw of every row.
                        if (!settings.equals(result)) {
                            settings.copyFrom(result);
                            refreshItems();
                        }
                    }
                    // The stored settings become the saved copy, so edits kept when the result
                    // was not applied still count as unsaved.
                    savedSettings.copyFrom(result);
                }
            }
            @Override
            public void onResult(AutoSaveSettingInfoEntity result) {
                applySettings(result);
            }
        }, null);
        // Runs right after the read is started, so rows show the current working copy until
        // applySettings replaces it.
        refreshItems();
    }
    /**
     * The String values written by storeValue satisfy the CharSequence request; views that are not
     * TextView are left unchanged.
     */
    void bindTextItem(View view, SettingItem item) {
        if (view instanceof TextView) {
            ((TextView) view).setText(this.<CharSequence>getValue(item));
            ViewUtils.refresh(view);
        }
    }
    @Override
    public void onItemClick(final SettingItem item) {
        switch (item) {
            case TRAFFIC_OVER_ALERT_SWITCH:
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
            case LOCK_DISALBE_NETWORK_SWITCH:
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
            case NEW_INSTALLED_APP_WIFI_SWITCH:
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                // Switches flip their current value through setValue, so the permission gate
                // applies to toggles as well.
                setValue(item, !this.<Boolean>getValue(item));
                break;
            // Limit, hint and length open a radio dialog with a new listener that calls back into
            // this presenter; the two time items open a time picker instead.
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                view.showRadioDialog(item, TrafficLimitListener.create(this, item));
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                view.showRadioDialog(item, HintListener.create(this, item));
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                view.showTimePicker(item);
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                view.showRadioDialog(item, TimeLengthListener.create(this, item));
                break;
        }
    }
    /**
     * Radio positions 0 to 2 are stored as hint types 1 to 3, which bindHintItem turns back into
     * title indexes 0 to 2. Any other position only closes the dialog.
     */
    final void onHintSelected(SettingItem item, int position) {
        if (position >= 0 && position <= 2) {
            setValue(item, position + 1);
            view.dismissDialog();
        }
        view.dismissDialog();
    }
    /**
     * Casts value to the type of the item, so a value of the wrong type throws ClassCastException.
     * Permission is not checked here; setValue does that.
     */
    public <T> void storeValue(SettingItem item, T data){
        switch (item){
            case TRAFFIC_OVER_ALERT_SWITCH:
                settings.setTrafficOverAlertEnable((Boolean) data);
                break;
            case DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH:
                settings.setDisableMobileWhenWifiOpened((Boolean) data);
                break;
            case LOCK_DISALBE_NETWORK_SWITCH:
                settings.setLockDisableNetworkEnable((Boolean) data);
                break;
            case TIMEZONE_DISALBE_NETWORK_SWITCH:
                settings.setTimezoneDisableNetworkEnable((Boolean) data);
                break;
            case NEW_INSTALLED_APP_WIFI_SWITCH:
                settings.setNewInstalledAppWifiEnable((Boolean) data);
                break;
            case NEW_INSTALLED_APP_MOBILE_SWITCH:
                settings.setNewInstalledAppMobileEnable((Boolean) data);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT:
                settings.setTrafficOverAlertLimit((Integer) data);
                break;
            case TRAFFIC_OVER_ALERT_TRAFFIC_HINT:
                settings.setTrafficOverAlertTrafficHintType((Integer) data);
                break;
            case TIMEZONE_DISALBE_NETWORK_END_TIME:
                settings.setTimezoneDisableNetWorkEnd((String) data);
                break;
            case TIMEZONE_DISALBE_NETWORK_START_TIME:
                settings.setTimezoneDisableNetWorkStart((String) data);
                break;
            case LOCK_DISALBE_NETWORK_TIME_LENGTH:
                settings.setLockDisableNetWorkTimeLength((Integer) data);
                break;
            default:
                throw new IllegalArgumentException("请检查FunctionType的功能是否全部实现？");
        }
    }

    /**
     * Hint type 2 shows titles[1]. A type of 0, or one past the title count, throws
     * ArrayIndexOutOfBoundsException, and loaded values are not range-checked here.
     */
    void bindHintItem(View view, SettingItem item) {
        if (view instanceof LinearItemView) {
            ((LinearItemView) view).setValue(this.view.getTrafficAlertHintTitles()[this.<Integer>getValue(item) - 1]);
            ViewUtils.refresh(view);
        }
    }
    /**
     * Unlike the other bind methods this one has no view type check; the view's setRowChecked
     * decides how the state is shown.
     */
    void bindSwitchItem(View view, SettingItem item) {
        this.view.setRowChecked(view, this.<Boolean>getValue(item));
        ViewUtils.refresh(view);
    }
    /**
     * The limit rises in steps of ten from 50, so index 0 stores 50 and index 3 stores 80; the
     * index is not range-checked here.
     */
    final void setTrafficLimitByIndex(SettingItem item, int index) {
        setValue(item, 50 + 10 * index);
        view.dismissDialog();
    }
    /**
     * Shows the stored limit with a percent sign, so 70 is shown as 70%.
     */
    void bindPercentItem(View view, SettingItem item) {
        if (view instanceof LinearItemView) {
            ((LinearItemView) view).setValue(Integer.toString(this.<Integer>getValue(item)) + "%");
            ViewUtils.refresh(view);
        }
    }

    /**
     * Releases the three use cases that this presenter creates in its constructor.
     */
    @Override
    public void onStop() {
        reader.dispose();
        writer.dispose();
        flagStore.dispose();
    }

    /**
     * Redraws every bound row; a row bound after this call stays undrawn until the next refresh.
     */
    @Override
    public void refreshItems() {
        for (Refresher refresher : updaters.values()) {
            refresher.refresh();
        }
    }

    /**
     * Resets the edited settings to defaults and redraws the rows.
     * Nothing is written here.
     */
    @Override
    public void resetToDefaults() {
        settings.resetToDefaults();
        refreshItems();
    }

    /**
     * After resetToDefaults this returns true whenever the defaults differ from the snapshot,
     * until choice 1 or 2 writes them.
     */
    @Override
    public boolean hasUnsavedChanges() {
        return !savedSettings.equals(settings);
    }
}
