/*
 * Dialog button listener that hands every click, with the dialog and the pressed button's which
 * value, to NetworkService.restoreMobileData; create is the only way to build one.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.content.DialogInterface;

final class ReconnectClickListener implements DialogInterface.OnClickListener {
    private final NetworkService service;

    private ReconnectClickListener(NetworkService service) {
        this.service = service;
    }

    public static DialogInterface.OnClickListener create(NetworkService service) {
        return new ReconnectClickListener(service);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.restoreMobileData(dialog, which);
    }
}
