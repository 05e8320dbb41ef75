/*
 * Passes each ValueAnimator frame, with the animator itself, to LoadingView.updateFrame; the
 * private constructor leaves create as the only way to build one.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.animation.ValueAnimator;

final class LoadingAnimatorListener implements ValueAnimator.AnimatorUpdateListener{
	private final LoadingView loadingView;

	private LoadingAnimatorListener(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	public static ValueAnimator.AnimatorUpdateListener create(LoadingView loadingView) {
		return new LoadingAnimatorListener(loadingView);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		loadingView.updateFrame(animation);
	}
}
