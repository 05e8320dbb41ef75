/*
 * Lays a transparent clickable view over the description of a LinearItemView, so a click on the
 * description can be handled by its own listener, and draws the description underlined. The
 * overlay spans from descStartX to the description width plus descStartX, and from titleBaseline
 * to descBottom plus titleDescSpacing. Both computeLayout and onLayout place it.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SettingLinearItemView extends LinearItemView {
	private View descView; // setting区域
	private int descWidth;

	public SettingLinearItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		descView = new View(context);
		addView(descView);
	}

	/**
	 * Returns the overlay's right edge and caches it once it is non-zero; later changes to the
	 * description do not move it.
	 */
	private int getFakeSettingViewWidth() {
		if(descWidth == 0) {
			descWidth = getDescSize().width + (int) descStartX;
		}
		return descWidth;
	}

	@Override
	protected void computeLayout() {
		super.computeLayout();
		// 布局Setting区域
		descView.layout((int) descStartX, (int) titleBaseline, getFakeSettingViewWidth(), (int) (descBottom + titleDescSpacing));
		descPaint.setUnderlineText(true);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		descView.layout((int) descStartX, (int) titleBaseline, getFakeSettingViewWidth(), (int) (descBottom + titleDescSpacing));
	}

	public void setDescClickListener(OnClickListener listener) {
		descView.setOnClickListener(listener);
	}
}
