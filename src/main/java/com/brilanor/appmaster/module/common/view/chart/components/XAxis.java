/*
 * X-axis settings plus the horizontal position of each entry and an optional highlighted entry.
 * computePositions must run after entries are set and before getPositionAt, which throws until
 * then; it places entry i at i times minWidth from zero.
 */
package com.brilanor.appmaster.module.common.view.chart.components;

import com.brilanor.appmaster.base.utils.ScreenUtil;

public class XAxis extends AxisBase {

	public int labelWidth = 1;
	public int labelHeight = 1;
	public float markerRadius = 10;

	/**
	 * Starts at -1, an index no entry has.
	 */
	private int highlightIndex = -1;
	private XAxisPosition position = XAxisPosition.TOP;
	private float[] positions;
	private int highlightColor;

	public XAxis() {
		super();
		yOffset = ScreenUtil.dpToPx(4);
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public int getHighlightIndex() {
		return highlightIndex;
	}

	public void setHighlightIndex(int highlightIndex) {
		this.highlightIndex = highlightIndex;
	}

	public float getPositionAt(int index) {
		return positions[index];
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public float getMarkerRadius() {
		return markerRadius;
	}

	public void setMarkerRadius(float markerRadius) {
		this.markerRadius = markerRadius;;
	}

	public void computePositions() {
		int numColumn = getEntryCount();
		// Rebuilt on each call, empty when there are no entries. Example: minWidth 150px and three
		// entries give 0, 150 and 300.
		positions = new float[numColumn];
		for (int i = 0; i < numColumn; i++) {
			positions[i] = i * minWidth;
		}
	}

	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}
}
