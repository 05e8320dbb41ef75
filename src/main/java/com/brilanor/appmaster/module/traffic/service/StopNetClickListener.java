package com.brilanor.appmaster.module.traffic.service;

import android.content.DialogInterface;

/**
 * Positive button of the "not stop" dialog. It calls stopMobileData, which stops the network and
 * opens the data usage settings screen if that fails.
 */
final class StopNetClickListener implements DialogInterface.OnClickListener {
    private final NetworkService service;

    private StopNetClickListener(NetworkService service) {
        this.service = service;
    }

    public static DialogInterface.OnClickListener create(NetworkService service) {
        return new StopNetClickListener(service);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.stopMobileData(dialog, which);
    }
}
