package com.brilanor.appmaster.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.List;

/**
 * Contract for the app-manager screen: the view reports counts and sizes and hosts dialogs, and
 * the presenter drives refresh, teardown, uninstall and resume.
 */
public interface AppMrgContract {
    interface View2 {
        int getCount();

        void setSummarySize(int selectedSize, long totalSize);

        /**
         * The listener receives the dialog's button result, for example to confirm a clean of
         * count apps.
         */
        void showDialog(int count, DialogInterface.OnClickListener listener);

        void setTitleText(int count, String size);

        void setItems(List<AppItem> apps);

        void refreshList();

        void setSizeText(int selectedSize, long totalSize);

        void setSummaryText(int count, String size);

        Context getContext();
    }

    interface Presenter {
        void onRefresh();

        void onDestroy();

        void startUninstall();

        void onResume();
    }
}
