/*
 * Keeps the chart's outer size and the content rectangle inside it as absolute edges; margins are
 * derived from the gap between rectangle and size rather than stored, which setDimensions relies
 * on to keep margins across a resize. It also carries the horizontal scroll offset and the height
 * reserved for x labels, which Legend adds when placing itself below the content.
 */
package com.brilanor.appmaster.module.common.view.chart.components;

import android.graphics.RectF;

public class ViewPort {

	protected RectF contentRect = new RectF();
	
	protected float width = 0f, height = 0f;
	protected float scrollX=0;
	private float  xLabelSpace;
	
	public float getContentLeft() {
		return contentRect.left;
	}

	public void setScrollX(float offset) {
		this.scrollX = offset;
	}
	
	
	// 保持当前四边的边距，按新尺寸重新计算内容区域
	public void setDimensions(float newWidth, float newHeight) {
        
        // Margins must be read before width and height change, since the right and bottom ones are
        // derived from them. Example: width 500 and right edge 480 give margin 20, so a new width
        // of 600 moves the edge to 580.
        float offsetLeft = getContentLeft();
        float offsetTop = getContentTop();
        float offsetRight = getRightOffset();
        float offsetBottom = getBottomSpace();

        height = newHeight;
        width = newWidth;

        setContentRect(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }
	
	public void setContentRect(float left, float top, float right, float bottom) {
        // right and bottom arrive as margins and are turned into coordinates here.
        contentRect.set(left, top, width - right, height - bottom);
    }
	
	public float getRightOffset() {
        return width - contentRect.right;
    }
	
	/** The content spans at least the visible width, also before the view is laid out. */
	public void setVisibleWidth(int visibleWidth) {
		// Width only grows; contentRect is not updated, so its edges stay until setDimensions or
		// setContentRect runs.
		width = Math.max(width, visibleWidth);
	}

	public void setXLabelSpace(float xLabelSpace) {
		this.xLabelSpace = xLabelSpace;
	}
	
	public float getContentTop() {
		return contentRect.top;
	}
	
	public float getBottomSpace() {
        return height - contentRect.bottom;
    }
	
	public float getTopEdge() {
		return contentRect.top;
	}
	
	public float getLeftEdge() {
		return contentRect.left;
	}
	
	public float getRightEdge(){
		return contentRect.right;
	}
	
	public float getBottomEdge(){
		return contentRect.bottom;
	}
	
	public RectF getContentRect() {
		return contentRect;
	}
	
	public float getScrollX() {
		return scrollX;
	}
	
	public float getXLabelSpace() {
		return xLabelSpace;
	}
}
