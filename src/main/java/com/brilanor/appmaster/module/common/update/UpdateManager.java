package com.brilanor.appmaster.module.common.update;

import android.content.DialogInterface;

import com.brilanor.appmaster.module.common.permission.PermissionRequest2;

/**
 * Answers the update dialog's buttons. The update flow is switched off (UpdateFileUtil.isEnabled()
 * is false) and nothing opens the dialog, so a button only closes it.
 */
class UpdateManager {

    /** Where an update comes from; UpdateInfo keeps the one it was found by. */
    interface UpdateSource {
    }

    static void onPositiveClick(PermissionRequest2 request, DialogInterface dialog, int which) {
        // Both buttons only dismiss the dialog, so a click starts no download and asks for no
        // permission.
        dialog.dismiss();
    }

    static void onNegativeClick(PermissionRequest2 request, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
