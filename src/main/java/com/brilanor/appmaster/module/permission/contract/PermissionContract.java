/*
 * Declares the permission screen's presenter and view roles: the presenter loads data, and the
 * view takes lists or results and reports its mode.
 */
package com.brilanor.appmaster.module.permission.contract;

import android.content.Context;

import java.util.List;

public interface PermissionContract {
    interface Presenter {
        void stop();
        void loadPermissions();
    }

    interface PermissionView {
        int getMode();
        Context getContext();

        <T> void showPermissions(List<T> permissionInfo);
        <T> void showResult(T result);
    }
}
