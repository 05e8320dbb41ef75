package com.brilanor.appmaster.module.common.root;

import android.app.Dialog;

import com.brilanor.appmaster.base.utils.Logger;

/**
 * Doing something when doOnComplete or doOnCancel is called. 结束对话框
 */
final class OnCompleteAction implements io.reactivex.functions.Action {
    private final Dialog dialog;

    private OnCompleteAction(Dialog dialog) {
        this.dialog = dialog;
    }

    public static io.reactivex.functions.Action of(Dialog dialog) {
        return new OnCompleteAction(dialog);
    }

    @Override
    public void run() {
        Logger.logDebug("RootCommandUseCase", "doOnComplete thread=" + Thread.currentThread()
                .getName());
        // A null dialog means showDialog was off. This runs after the last command result has been
        // delivered, or when dispose() cancels the commands.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
