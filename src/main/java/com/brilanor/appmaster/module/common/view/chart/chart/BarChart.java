/*
 * Draws a scrollable bar chart view that holds a data set of type T. init builds the x-axis
 * renderer, the bar renderer and the paints for the content-area highlight. prepare measures x
 * labels and the legend, computes the content rect through calculateOffsets, and then sets up the
 * bar buffers from data. onDraw paints the highlight, x axis, bars and legend in that order and
 * logs timing. The visibleWidth set from outside is passed to the viewport handler and bounds how
 * far scrollToEnd lets the highlighted label extend.
 */
package com.brilanor.appmaster.module.common.view.chart.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.common.view.chart.components.BarComponent;
import com.brilanor.appmaster.module.common.view.chart.components.XAxis;
import com.brilanor.appmaster.module.common.view.chart.a.DataSetBase;
import com.brilanor.appmaster.module.common.view.chart.b.BarChartRenderer;
import com.brilanor.appmaster.module.common.view.chart.b.XAxisRenderer;

public class BarChart<T extends DataSetBase> extends Chart<T> {
	/**
	 * Stays 0 until setVisiableWidth is called, so calculateOffsets and scrollToEnd both read
	 * whatever was last set.
	 */
	private int visibleWidth;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private boolean drawBarShadow = false;

	protected boolean drawFill = false;
	protected boolean drawStroke = false;

	protected Paint fillPaint;
	protected Paint strokePaint;
	protected XAxisRenderer xAxisRenderer;
	private BarComponent barComponent;

	@Override
	protected void init() {
		super.init();

		// Created before the renderer because BarChartRenderer receives this same instance, and
		// getBarComponent exposes it to callers.
		barComponent = new BarComponent();
		xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis);

		dataRenderer = new com.brilanor.appmaster.module.common.view.chart.b.BarChartRenderer(this,	animator, viewPortHandler, barComponent);

		// The blue fill and the red 1dp outline are used only when the protected drawFill or
		// drawStroke flags are turned on, since both default to false.
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLUE);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.RED);
		strokePaint.setStrokeWidth(ScreenUtil.dpToPx(1.0F));
	}


	// fills and/or outlines the content area
	protected void drawHighlight(Canvas canvas) {
		if (drawFill) {
			canvas.drawRect(viewPortHandler.getContentRect(), fillPaint);
		}
		if (drawStroke) {
			canvas.drawRect(viewPortHandler.getContentRect(), strokePaint);
		}

	}

	@Override
	protected void prepareBuffer() {
	}

	/**
	 * Resets the Y phase to 0 before anything else. The label and legend sizes are measured
	 * before the offsets, and the legend and bars are laid out in the content rect after them.
	 */
	@Override
	public void prepare() {
		animator.setPhaseY(0f);
		xAxisRenderer.prepareFormatter(data);
		if (legend != null) {
			legendRenderer.prepare(data);
		}
		calculateOffsets();
		prepareBuffer();
		((BarChartRenderer)dataRenderer).initBuffers(data);
		
		
		if (legend != null) {
			legendRenderer.prepare(data);
		}
		
	}

	/**
	 * 滚动到尾部
	 */
	public void scrollToEnd() {
		int highlightIndex = xAxis.getHighlightIndex();
		// Index 0 and negative indexes never scroll.
		if (highlightIndex > 0) {

			// Right edge of the highlighted label. For example, position 500, labelWidth 40 and
			// contentLeft 10 give 500 + 20 + 10 = 530.
			float xPosition = xAxis.getPositionAt(highlightIndex) + xAxis.labelWidth / 2.0F + viewPortHandler.getContentLeft();
			if (xPosition > visibleWidth) {
				// The argument is the overflow minus the current scroll. With 530 against a
				// visibleWidth of 400 the overflow is 130, so scrollX 0 passes 130 and scrollX 50
				// passes 80.
				this.startScroll(-(int) (this.getScrollX() - (xPosition - visibleWidth)), 0, 0);
			}

		}
	}

	@Override
	public void calculateOffsets() {
		float offsetLeft = 0f;
		float offsetBottom = 0f;
		float offsetRight = 0f;
		float offsetTop = 0f;

		// The legend always sits in the bottom offset, so with BOTH_SIDED labels of offset 5 and
		// height 20 the bottom gets legend height + 25 and the top gets 25.
		if (legend != null && legend.isVisible())
			offsetBottom += legend.getLegendHeight();

		// offsets for x-labels
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			// The label offset plus the label height is reserved once per side.
			// BOTH_SIDED reserves it at both the top and the bottom.
			float xLabelWidth = xAxis.getYOffset() + xAxis.labelHeight;

			viewPortHandler.setXLabelSpace(xLabelWidth);

			if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				offsetBottom += xLabelWidth;
			} else if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
				offsetTop += xLabelWidth;
			} else if (xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
				offsetBottom += xLabelWidth;
				offsetTop += xLabelWidth;
			}
		}
		// The extra offsets are added after the legend and label space, so they widen the margins
		// without changing the recorded x-label space.
		offsetTop += getExtraTopOffset();
		offsetRight += getExtraRightOffset();
		offsetBottom += getExtraBottomOffset();
		offsetLeft += getExtraLeftOffset();
		
		
		viewPortHandler.setVisibleWidth(visibleWidth);
		viewPortHandler.setContentRect(offsetLeft, offsetTop, offsetRight, offsetBottom);
		Logger.logDebug("Chart", "offsetLeft: " + offsetLeft + ", offsetTop: " + offsetTop + ", offsetRight: " + offsetRight + ", offsetBottom: " + offsetBottom);
		Logger.logDebug("Chart", "Content: " + viewPortHandler.getContentRect().toString());
	}

	public BarComponent getBarComponent() {
		return barComponent;
	}

	@Override
	public int getVisiableWidth() {
		return visibleWidth;
	}

	private long drawTimeTotal = 0;
	private long drawCycles = 0;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without data nothing chart-specific is drawn and no timing is recorded.
		if (data == null)
			return;

		long startTime = System.currentTimeMillis();
		drawHighlight(canvas);
		xAxisRenderer.drawData(canvas);
		dataRenderer.drawData(canvas);
		// The scroll position is recorded after the bars are drawn and before the legend is drawn.
		viewPortHandler.setScrollX(getScrollX());
		legendRenderer.drawData(canvas);
		long endTime = System.currentTimeMillis();
		
		long duration = endTime - startTime;
		drawTimeTotal += duration;
		drawCycles++;
		// drawCycles is incremented before the division, so it is never zero here. The average is
		// integer division and truncates, so 7 ms over 2 cycles logs 3 ms.
		Logger.logDebug("Chart", "Drawtime: " + duration + " ms" + ", average: " + (drawTimeTotal / drawCycles) + " ms" + ", cycles: " + drawCycles);

	}

	public void setDrawBarShadow(boolean enabled) {
		// Only stored here; no method in this class reads it.
		this.drawBarShadow = enabled;
	}
	
	@Override
	public void setVisiableWidth(int visiableWidth) {
		this.visibleWidth = visiableWidth;
	}
}
