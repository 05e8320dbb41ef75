package com.brilanor.appmaster.module.traffic.service;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Same behaviour as DisconnectKeyListener: it consumes the first BACK press so the back key cannot
 * close the dialog.
 */
final class ReconnectKeyListener implements DialogInterface.OnKeyListener {

    private final static ReconnectKeyListener instance = new ReconnectKeyListener();

    private ReconnectKeyListener(){}

    public static DialogInterface.OnKeyListener getInstance() {
        return instance;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0;  /*拦截返回*/
    }
}
