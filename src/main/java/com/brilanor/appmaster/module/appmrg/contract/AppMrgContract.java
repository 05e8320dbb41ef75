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
    interface AppMrgView {
        int getPageType();

        void setButtonText(int count, long size);

        /**
         * The listener receives the dialog's button result, for example to confirm a clean of
         * count apps.
         */
        void showDialog(int count, DialogInterface.OnClickListener listener);

        void showProgressDialog(int count, String firstAppName);

        void setItems(List<AppItem> apps);

        void dismissProgressDialog();

        void setSizeText(int selectedSize, long totalSize);

        void updateProgress(int index, String text);

        Context getContext();
    }

    interface Presenter {
        void onRefresh();

        void onDestroy();

        void startUninstall();

        void onResume();
    }
}
