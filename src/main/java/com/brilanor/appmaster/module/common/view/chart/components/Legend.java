package com.brilanor.appmaster.module.common.view.chart.components;

import android.graphics.Paint;

import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;

public class Legend extends ChartComponent {

	private String[] labels;
	private int[] colors;
	private float symbolSize=8;
	private float labelGap=5;
	
	private float[] entryX;
	private float[] entryY;
	
	public float legendWidth;
	public float legendBottom;
	public float legendTop;
	public float legendRight;
	private float contentOffset=0;
	private float contentWidth=0;
	

	public Legend() {
		super();
		symbolSize = ScreenUtil.dpToPx(8);
		labelGap = ScreenUtil.dpToPx(5);
		textSize = ScreenUtil.dpToPx(10);
		xOffset = ScreenUtil.dpToPx(5f);
		yOffset = ScreenUtil.dpToPx(3f);
	}
	
	
	
	public float getEntryX(int index) {
		return entryX[index];
	}
	public float getEntryY(int index) {
		return entryY[index];
	}
	/**
	 * 获取每个圆点的直径。
	 */
	public float getSymbolSize() {
		return symbolSize;
	}
	public int getLabelCount(){
		return labels.length;
	}
	/**
	 * 获取每个圆点的颜色。
	 */
	public int getColor(int index) {
		return colors[index];
	}
	public String getLabel(int index){
		return labels[index];
	}

	public void setLabelGap(float labelGap) {
		this.labelGap = ScreenUtil.dpToPx(labelGap);
	}

	public void setSymbolSize(float symbolSize) {
		this.symbolSize = ScreenUtil.dpToPx(symbolSize);
	}

	public void setColors(int[] colors) {
		this.colors = colors;;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	
	
	public float getLegendWidth() {
		return legendWidth;
	}

	public void setLegendWidth(float legendWidth) {
		this.legendWidth = legendWidth;
	}
	
	/**
	 * Must run before getEntryX/getEntryY are used. It throws if labels is null. Labels, colors
	 * and the entry arrays are all indexed alike, so colors needs at least as many items as
	 * labels.
	 */
	public void computeLayout(Paint mPaint,ViewPort viewPort){
		int maxLength = labels.length;
		entryX = new float[maxLength];
		entryY = new float[maxLength];
		float x = 0;
		float maxHeight = 0;
		for (int i = 0; i < maxLength; i++) {
			// Each entry advances by one symbol size to the symbol, then by another symbol size
			// plus labelGap to its text, then by the text width. Example: symbolSize 8, gap 5 and
			// a 30px label give entryX 8, entryY 21 and next x 51.
			x+=symbolSize;
			entryX[i] = x;
			x+=symbolSize+labelGap;
			entryY[i] = x;
			TextMeasureUtil.FontSize fs = TextMeasureUtil.measureTextSize(mPaint, labels[i]);
			x += fs.width;
			if(fs.height>maxHeight){
				maxHeight = fs.height;
			}
		}
		// The legend sits below the content bottom, moved down by the viewport scale and yOffset.
		float y = viewPort.getBottomEdge()+viewPort.getScale()+yOffset;
		legendBottom = y + maxHeight;
		contentWidth = yOffset*2+maxHeight;
		// Centres the symbol vertically against the tallest label.
		if(maxHeight>symbolSize){
			legendTop = y+(maxHeight-symbolSize)/2;
		}else {
			legendTop = y-(symbolSize-maxHeight)/2;
		}
		// Built from legendTop plus symbolSize, so this is a vertical coordinate despite its name.
		legendRight = legendTop+symbolSize;
		// Total width of all entries plus xOffset.
		contentOffset =xOffset+x;
	}


	
	public float getLegendBottom() {
		return legendBottom;
	}

	public float getLegendTop() {
		return legendTop;
	}

	

	public float getLegendRight() {
		return legendRight;
	}
	
	public float getContentOffset() {
		return contentOffset;
	}

	public float getContentWidth() {
		return contentWidth;
	}
}
