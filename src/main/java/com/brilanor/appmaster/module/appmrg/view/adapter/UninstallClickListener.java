/*
 * Binds one AppItem to its SystemAppAdapter so that pressing the confirm dialog's positive button
 * passes that item, with the dialog and button id, to uninstallWithRoot; instances are built only
 * through create and keep that pair fixed.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import android.content.DialogInterface;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

/**
 * 卸载提示确认框的确定按钮监听
 */
final class UninstallClickListener implements DialogInterface.OnClickListener {

    private final SystemAppAdapter adapter;
    private final AppItem info;

    private UninstallClickListener(SystemAppAdapter adapter, AppItem info) {
        this.adapter = adapter;
        this.info = info;
    }

    public static DialogInterface.OnClickListener create(SystemAppAdapter adapter, AppItem info) {
        return new UninstallClickListener(adapter, info);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.uninstallWithRoot(info, dialog, which);
    }
}
