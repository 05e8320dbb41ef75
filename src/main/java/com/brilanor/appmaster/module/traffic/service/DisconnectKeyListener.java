package com.brilanor.appmaster.module.traffic.service;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Same behaviour as ReconnectKeyListener: it consumes the first BACK press so the back key cannot
 * close the dialog.
 */
final class DisconnectKeyListener implements DialogInterface.OnKeyListener {

    private final static DisconnectKeyListener instance = new DisconnectKeyListener();

    private DisconnectKeyListener(){}

    public static DialogInterface.OnKeyListener getInstance() {
        return instance;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0;  /*拦截返回*/
    }
}
