/*
 * Base for chart parts that carry text and offset settings. The setters take dp or sp and store
 * pixels, while the field defaults are raw pixel numbers, so subclasses such as AxisBase and
 * Legend overwrite them with scaled values in their constructors.
 */
package com.brilanor.appmaster.module.common.view.chart.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.brilanor.appmaster.base.utils.ScreenUtil;

public abstract class ChartComponent {

	protected boolean visible=true;
    protected float xOffset = 5f;
    protected float yOffset = 5f;
    protected Typeface typeface = null;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;
    
	public boolean isVisible() {
		return visible;
	}
	public float getXOffset() {
		return xOffset;
	}
	
    public void setXOffset(float xOffset) {
        this.xOffset = ScreenUtil.dpToPx(xOffset);
    }
    public void setTextColor(int color) {
        textColor = color;
    }
    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = ScreenUtil.dpToPx(yOffset);
    }

    /**
     * Clamped to 6..24 sp before conversion, e.g. 30 becomes 24 and 4 becomes 6.
     */
    public void setTextSize(float textSize) {

        if (textSize > 24f)
            textSize = 24f;
        if (textSize < 6f)
            textSize = 6f;

        this.textSize = ScreenUtil.spToPx(textSize);
    }

	public Typeface getTypeface() {
		return typeface;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getTextColor() {
		return textColor;
	}
    
}
