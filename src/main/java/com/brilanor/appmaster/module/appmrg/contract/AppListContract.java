package com.brilanor.appmaster.module.appmrg.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.List;

/**
 * Contract for the app-list screen: the presenter reacts to taps and long taps, and the view shows
 * the list, details and a confirmation dialog.
 */
public interface AppListContract {
    interface View2 {
        void showItemDetail(AppItem item);

        void showConfirmDialog(AppItem item, DialogInterface.OnClickListener listener);

        void showList(List<AppItem> items);

        Context getContext();
    }

    interface Presenter {
        void onRefresh();

        void onItemClick(AppItem item);

        void onDestroy();

        void onItemLongClick(AppItem item);
    }
}
