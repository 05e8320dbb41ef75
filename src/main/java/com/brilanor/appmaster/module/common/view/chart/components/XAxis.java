package com.brilanor.appmaster.module.common.view.chart.components;

import com.brilanor.appmaster.base.utils.ScreenUtil;

public class XAxis extends AxisBase {

	public int labelInterval = 1;
	public int gridInterval = 1;
	public float granularity = 10;

	private int labelRotation = -1;
	private XAxisPosition position = XAxisPosition.TOP;
	private float[] positions;
	private int labelCount;

	public XAxis() {
		super();
		yOffset = ScreenUtil.dpToPx(4);
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public int getLabelRotation() {
		return labelRotation;
	}

	public void setLabelRotation(int labelRotation) {
		this.labelRotation = labelRotation;
	}

	public float getPositionAt(int index) {
		return positions[index];
	}

	public int getLabelCount() {
		return labelCount;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	public void setLabelCount(int labelCount) {
		this.labelCount = labelCount;
	}

	public float getGranularity() {
		return granularity;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;;
	}

	/**
	 * Rebuilds positions from the current entry count, so it must run again after setEntries.
	 * getPositionAt throws until it has run. Columns are spaced minWidth apart; for example with
	 * 50px, index 3 is at 150.
	 */
	public void computePositions() {
		int numColumn = getEntryCount();
		positions = new float[numColumn];
		for (int i = 0; i < numColumn; i++) {
			positions[i] = i * minWidth;
		}
	}

	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}
}
