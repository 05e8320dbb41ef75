/*
 * Holds shared axis settings and the float values an axis labels, on top of the text settings
 * inherited from ChartComponent. The constructor replaces the inherited raw-pixel defaults with
 * density-scaled ones, so every subclass calling super() starts from 10dp text and 5dp offsets.
 * Entries are kept by reference; getEntry and getEntryCount guard against a null array, while
 * getEntries returns it unchanged.
 */
package com.brilanor.appmaster.module.common.view.chart.components;

import android.graphics.Color;

import com.brilanor.appmaster.base.utils.ScreenUtil;

public abstract class AxisBase extends ChartComponent {

	private int gridColor = Color.GRAY;
	private float gridWidth=1;
	private int labelColor = Color.GRAY;
	private float labelTextSize=1;

	protected float lineWidth=1;
	public float[] entries;
	protected boolean drawLabels = true;
	protected boolean drawAxisLine = true;
	protected boolean drawGridLines = true;
	protected boolean enabled=true;
	/**
	 * Width reserved per entry, 50dp in pixels; XAxis spaces its entry positions by this value.
	 */
	public float minWidth = ScreenUtil.dpToPx(50);
	
    public AxisBase() {
        textSize = ScreenUtil.dpToPx(10f);
        xOffset = ScreenUtil.dpToPx(5f);
        yOffset = ScreenUtil.dpToPx(5f);
    }
    
    public float getMinWidth() {
		return minWidth;
	}

	public float getEntry(int index) {
		float entry =0.0f;
		// An out-of-range index or null array yields 0, so index 3 on a three-value array returns
		// 0 rather than throwing, and callers cannot tell it from a real zero.
		if(index>=0 && entries!=null && entries.length>index){
			entry = entries[index];
		}
		return entry;
	}

	public void setMinWidth(float minWidth) {
		this.minWidth = minWidth;
	}

	public void setEntries(float[] entries) {
		this.entries = entries;
	}

	public int getEntryCount(){
		return entries!=null ? entries.length:0;
	}

	/**
     * Sets the text size of the labels.
     *
     * @param size the text size, in dp 
     */
    public void setLabelTextSize(float size) {
        // Stored in pixels, while the field's starting value of 1 is not scaled.
        labelTextSize = ScreenUtil.dpToPx(size);
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }
	
	public float[] getEntries() {
		return entries;
	}
	
	public boolean isDrawGridLines() {
		return drawGridLines;
	}
	
	public float getLabelTextSize() {
		return labelTextSize;
	}
	
	public int getLabelColor() {
		return labelColor;
	}
	
	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
