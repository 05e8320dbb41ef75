/*
 * Consumer attached through doOnSubscribe that logs the subscribing thread and shows the loading
 * dialog; of is the only way to build one.
 */
package com.brilanor.appmaster.module.common.root;

import android.app.Dialog;

import com.brilanor.appmaster.base.utils.Logger;

/**
 * Doing something when doOnSubscribe is called. 弹出dialog 的响应动作
 */
final class DialogShowAction implements io.reactivex.functions.Consumer {
    private final Dialog dialog;

    private DialogShowAction(Dialog dialog) {
        this.dialog = dialog;
    }

    public static io.reactivex.functions.Consumer of(Dialog dialog) {
        return new DialogShowAction(dialog);
    }

    @Override
    public void accept(Object subscription) {
        Logger.logDebug("RootCommandUseCase", "doOnSubscribe thread=" + Thread.currentThread()
                .getName());
        // The dialog is null when execute was told not to show one.
        if (dialog != null) {
            dialog.show();
        }
    }
}
