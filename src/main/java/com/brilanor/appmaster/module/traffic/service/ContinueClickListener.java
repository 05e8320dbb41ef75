package com.brilanor.appmaster.module.traffic.service;

import android.content.DialogInterface;

/**
 * Positive button of the "not stop" dialog. It calls restoreWifi, which stops the network and
 * opens the data usage settings screen if that fails.
 */
final class ContinueClickListener implements DialogInterface.OnClickListener {
    private final NetworkService service;

    private ContinueClickListener(NetworkService service) {
        this.service = service;
    }

    public static DialogInterface.OnClickListener create(NetworkService service) {
        return new ContinueClickListener(service);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.restoreWifi(dialog, which);
    }
}
