package com.brilanor.appmaster.module.common.root;

import android.app.Dialog;

import com.brilanor.appmaster.base.utils.Logger;

/**
 * Doing something when doOnComplete is called. 结束对话框
 */
final class OnCompleteAction implements c.a.d.a_2 {
    private final Dialog dialog;

    private OnCompleteAction(Dialog dialog) {
        this.dialog = dialog;
    }

    public static c.a.d.a_2 of(Dialog dialog) {
        return new OnCompleteAction(dialog);
    }

    @Override
    public void a() {
        Logger.logDebug("RootCommandUseCase", "doOnComplete thread=" + Thread.currentThread()
                .getName());
        // A null dialog means showDialog was off. This runs after the last command result has been
        // delivered.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
