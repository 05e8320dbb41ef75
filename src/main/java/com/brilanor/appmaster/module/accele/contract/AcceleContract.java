/*
 * Defines the two sides of the accelerate screen. The presenter starts a process scan, kills
 * chosen packages and stops. The view receives scan names, the running cleanable size, the item
 * list, row removals and loading state.
 */
package com.brilanor.appmaster.module.accele.contract;

import android.content.Context;

import com.brilanor.appmaster.module.accele.model.CleanItem;

import java.util.List;

public interface AcceleContract {
    interface Presenter {
        void start();
        void accelerate(List<String> pkgNames);
        void stop();
    }
    interface AcceleView {
        void setMaxProgress(int max);
        void showCleanSize(long tmpCleanSize);
        void showItems(List<CleanItem> items);
        void updateSummary(boolean seletedAll, long totalSpaceSize, long totalSize, boolean hasLockedItem);
        void showScanProgress(String name);
        void removeItem(String packageName);
        void showResult();
        Context getContext();
        void showLoading();
        void hideLoading();
    }
}
