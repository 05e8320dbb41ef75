/*
 * Declares the contract for the cache cleaning screen: the presenter scans, deletes and reports
 * progress, and the view receives item lists, per-type completion, single item updates and the
 * package currently scanned.
 */
package com.brilanor.appmaster.module.clean.contract;

import android.content.Context;

import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.util.List;

public interface CleanContract {
    interface CleanView {
        Context getContext();

        void showItems(List<CacheItemInfo> items);

        void showCleanable(List<CacheItemInfo> items);

        void refreshTotal();

        /**
         * Called when a top-level marker item for a cache type arrives during the scan.
         */
        void onTypeScanned(CacheType cacheType, boolean forceDefaultIcon);

        void onItemUpdated(CacheItemInfo info);

        void onProgress(int progress);

        void showScanningApp(String packageName);
    }

    interface Presenter {
        void startScan();

        void startDelete(List<CacheItemInfo> selectedItems);

        void release();

        void stopScan();

        /**
         * CachePresenter returns 1 while scanning, 2 when scanned, 3 while deleting and 4 when
         * finished.
         */
        int getState();

        void skipDelete();

        long getFoundSize();

        /**
         * Returns whether the result screen was shown without asking the user to
         * confirm a clean.
         */
        boolean isResultShownAtOnce();
    }
}
