/*
 * Turns a data set into per-bar drawing geometry. buildBarInfos clears barInfos, applies a colour
 * preset chosen by the data mode, then adds one BarInfo per value holding the bar size, its anchor
 * point and where its value text sits relative to that anchor. A renderer reads barInfos and the
 * colour and text getters after that call. The list is rebuilt on every call and left empty when
 * the data or its values are null.
 */
package com.brilanor.appmaster.module.common.view.chart.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.common.view.chart.a.DataSetBase;

import java.util.ArrayList;
import java.util.List;

public class BarComponent {
	
	/**
	 * Fraction of each slot width a bar takes; with the default 0.1 and a 100px slot, bars are
	 * 10px wide.
	 */
	private float groupSpace=0.1f;
	private final float paddingLeft = ScreenUtil.dpToPx(10f);
	private final float paddingRight = ScreenUtil.dpToPx(10f);
	private final float paddingBottom = ScreenUtil.dpToPx(4.5f);
	
	protected float textSize = 17f;
	protected Typeface typeface;
	protected int textColor = Color.BLACK;
	/**
	 * extraBarColor paints the second bar, which is only set up when doubleBars is true.
	 */
	protected int barColor = Color.BLUE,extraBarColor = Color.BLUE;
	boolean doubleBars;
	/**
	 * Shared bottom line for the bars and their labels, recomputed by each buildBarInfos call.
	 */
	private float textY;
	
	public List<BarInfo> barInfos = new ArrayList<BarInfo>();

	/**
	 * translateX and translateY mark the bar's bottom-left corner; textOffsetX and textOffsetY are
	 * measured from that corner.
	 */
	public class BarInfo{

		public float barWidth;
		public float barHeight;
		public float extraBarWidth;
		public float extraBarHeight;
		public float translateX;
		public float translateY;
		public float textValue;
		public float textOffsetX;
		public float textOffsetY;
		
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("BarInfo(barWidth=").append(barWidth);
			sb.append(" barHeight=").append(barHeight);
			sb.append(" extraBarWidth=").append(extraBarWidth);
			sb.append(" extraBarHeight=").append(extraBarHeight);
			sb.append(" translateX=").append(translateX);
			sb.append(" translateY=").append(translateY);
			sb.append(" textValue=").append(textValue);
			sb.append(" textOffsetX=").append(textOffsetX);
			sb.append(" textOffsetY=").append(textOffsetY);
			sb.append(")");
			return sb.toString();
		}
	}
	
	
	
	public BarComponent() {
		super();
	}

	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		// Takes sp and stores pixels; no range clamping happens here.
		this.textSize = ScreenUtil.spToPx(textSize);
	}
	public Typeface getTypeface() {
		return typeface;
	}
	
	public void setGroupSpace(float group){
		this.groupSpace = group;
	}

	public int getTextColor() {
		return textColor;
	}
	

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}
	
	public void setExtraBarColor(int extraBarColor) {
		this.extraBarColor = extraBarColor;
	}
	
	public int getBarColor() {
		return barColor;
	}
	
	public int getExtraBarColor() {
		return extraBarColor;
	}
	
	public boolean isDoubleBars() {
		return doubleBars;
	}
	
	public void setDoubleBars(boolean doubleBars) {
		this.doubleBars = doubleBars;
	}
	
	/**
	 * 根据颜色模板设置颜色
	 */
	private void applyColorPreset(Context context,int preset){
		// Presets 1 and 2 give a single bar in one colour each, and 4 gives a wifi-coloured bar
		// with a mobile-coloured extra bar; any other value, 3 included, keeps the colours and
		// doubleBars from before.
		switch (preset) {
		case 0x1://手机
			setBarColor(context.getResources().getColor(R.color.barchart_mobile_bar_color));
			setDoubleBars(false);
			break;
		case 0x2://wifi
			setBarColor(context.getResources().getColor(R.color.barchart_wifi_bar_color));
			setDoubleBars(false);
			break;
		case 0x4:
			setBarColor(context.getResources().getColor(R.color.barchart_wifi_bar_color));
			setExtraBarColor(context.getResources().getColor(R.color.barchart_mobile_bar_color));
			setDoubleBars(true);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据图表属性计算每个柱子的绘制参数。
	 */
	public void buildBarInfos(Context context,ViewPort viewPort,float eachBarWidth, float maxBarHeight,DataSetBase<BarEntry> data) {
		float groupWidth = eachBarWidth *groupSpace;
		float barWidth = groupWidth;
		// Bar height scale: content height minus maxBarHeight and the three paddings. Example:
		// content 400px tall, maxBarHeight 100 and paddings summing to 30px give 270, so a
		// normalized value of 0.5 makes a 135px bar.
		float baseLine = viewPort.getBottomEdge() - viewPort.getTopEdge() - maxBarHeight - paddingBottom - paddingRight - paddingLeft;
		// paddingRight is used here as a vertical inset from the content bottom.
		textY = viewPort.getBottomEdge() - paddingRight;
		
		// Clearing before the null check means a missing data set leaves no bars from a previous
		// call.
		barInfos.clear();
		if(data==null || data.getValues()==null){
			return;
		}
		// Only the low four bits of the mode select the preset.
		applyColorPreset(context,data.getMode() & 0x0000000F);
		// 计算柱子与文字的绘制参数
		if(data!=null && data.getEntryCount()>0){
			int i=0;
			for(BarEntry entry:data.getValues()){
				float barHeight = data.getNormalizedValue(i) * baseLine;
				// Slot i starts i slots from the content left; the bar is then shifted left by
				// half its width to centre it there. Example: slot 100, left edge 20, i 2 and
				// width 10 put the bar from 215 to 225.
				float translateX = i*eachBarWidth + viewPort.getLeftEdge();
				BarInfo barInfo = new BarInfo();
				barInfo.translateX = translateX-groupWidth/2;
				barInfo.translateY = textY;
				barInfo.barWidth = barWidth;
				barInfo.barHeight = barHeight;
				// Share of the bar given by the positive ratio, e.g. 0.25 of a 200px bar gives
				// 50px.
				barInfo.extraBarHeight = barHeight*entry.getPositiveRatio();
				barInfo.extraBarWidth = barWidth;
				
				barInfo.textValue = entry.getY();
				barInfo.textOffsetX = groupWidth/2;
				// Negative so the label sits paddingBottom above the bar top, measured up from
				// translateY.
				barInfo.textOffsetY = -(paddingBottom + barHeight);
				
				barInfos.add(barInfo);
				i++;
			}
		}
	}
}
