/*
 * Whenever the spinner's popup window is dismissed, this tells SpinnerLinearItemView to restore
 * its title color; create is the only way to build one.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.widget.PopupWindow;

final class SpinnerDismissListener implements PopupWindow.OnDismissListener {
	private final SpinnerLinearItemView spinnerView;

	private SpinnerDismissListener(SpinnerLinearItemView spinnerView) {
		this.spinnerView = spinnerView;
	}

	public static PopupWindow.OnDismissListener create(SpinnerLinearItemView spinnerView) {
		return new SpinnerDismissListener(spinnerView);
	}

	@Override
	public void onDismiss() {
		spinnerView.restoreTitleColor();
	}
}
