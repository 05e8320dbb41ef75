/*
 * Dialog negative-button listener that passes the click, the dialog, the button index and the
 * PermissionRequest2 it was built with to UpdateManager.onNegativeClick. Instances are created
 * only through the static factory.
 */
package com.brilanor.appmaster.module.common.update;

import android.content.DialogInterface;

import com.brilanor.appmaster.module.common.permission.PermissionRequest2;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	private final PermissionRequest2 updater;

	private NegativeClickListener(PermissionRequest2 updater) {
		this.updater = updater;
	}

	public static DialogInterface.OnClickListener create(PermissionRequest2 updater) {
		return new NegativeClickListener(updater);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		UpdateManager.onNegativeClick(updater, dialogInterface, i);
	}
}
