/*
 * Stateless singleton dialog key listener that consumes the first BACK key event, so the back key
 * cannot close any dialog it is attached to.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DisconnectKeyListener implements DialogInterface.OnKeyListener {
    private static final DisconnectKeyListener instance = new DisconnectKeyListener();

    private DisconnectKeyListener() {
    }


    public static DialogInterface.OnKeyListener getInstance() {
        return instance;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks the event handled; repeated BACK events and every other key fall
        // through.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }
}
