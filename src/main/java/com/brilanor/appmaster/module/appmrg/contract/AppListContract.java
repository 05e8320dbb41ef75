package com.brilanor.appmaster.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.List;

/**
 * Contract for the app-list screen: the presenter reacts to restore and uninstall taps, and the
 * view shows the list, removes items and shows a confirmation dialog.
 */
public interface AppListContract {
    interface AppListView {
        void removeItem(AppItem item);

        void showConfirmDialog(AppItem item, DialogInterface.OnClickListener listener);

        void showList(List<AppItem> items);

        Context getContext();
    }

    interface Presenter {
        void onRefresh();

        void onUninstallClick(AppItem item);

        void onDestroy();

        void onRestoreClick(AppItem item);
    }
}
