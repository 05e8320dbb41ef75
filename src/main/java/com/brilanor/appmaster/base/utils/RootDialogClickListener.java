/*
 * A dialog button listener that holds a context and a confirmation callback. On any click it
 * passes them, together with the dialog and the button index, to RootUtil.promoteToSystemApp.
 * Instances come from create, because the constructor is private.
 */
package com.brilanor.appmaster.base.utils;

import android.content.Context;
import android.content.DialogInterface;

final class RootDialogClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Runnable onConfirm;

    private RootDialogClickListener(Context context, Runnable onConfirm) {
        this.context = context;
        this.onConfirm = onConfirm;
    }

    public static DialogInterface.OnClickListener create(Context context, Runnable onConfirm) {
        return new RootDialogClickListener(context, onConfirm);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RootUtil.promoteToSystemApp(context, onConfirm, dialog, which);
    }
}
