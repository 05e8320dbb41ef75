package com.brilanor.appmaster.module.common.view.chart.components;

import android.graphics.Paint;

import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;

/**
 * Lays out one row of coloured symbols and labels below the chart content. computeLayout fills the
 * positions and sizes that the getters read.
 */
public class Legend extends ChartComponent {

	private String[] labels;
	private int[] colors;
	private float symbolSize=8;
	private float labelGap=5;
	
	private float[] symbolX;
	private float[] labelX;
	
	public float legendWidth;
	public float legendBottom;
	public float symbolTop;
	public float symbolBottom;
	private float entriesWidth=0;
	private float legendHeight=0;
	

	/**
	 * The field defaults of 8 and 5 are replaced here by their dp-to-px values.
	 */
	public Legend() {
		super();
		symbolSize = ScreenUtil.dpToPx(8);
		labelGap = ScreenUtil.dpToPx(5);
		textSize = ScreenUtil.dpToPx(10);
		xOffset = ScreenUtil.dpToPx(5f);
		yOffset = ScreenUtil.dpToPx(3f);
	}
	
	
	
	/**
	 * Valid only after computeLayout, and only for an index below getLabelCount().
	 */
	public float getSymbolX(int index) {
		return symbolX[index];
	}
	public float getLabelX(int index) {
		return labelX[index];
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

	/**
	 * Takes dp and stores px. computeLayout must run again before the new gap shows in the
	 * positions.
	 */
	public void setLabelGap(float labelGap) {
		this.labelGap = ScreenUtil.dpToPx(labelGap);
	}

	/**
	 * Takes dp and stores px. Like labelGap, it needs another computeLayout.
	 */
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
	 * Must run before getSymbolX/getLabelX are used. It throws if labels is null. Labels, colors
	 * and the entry arrays are all indexed alike, so colors needs at least as many items as
	 * labels.
	 */
	public void computeLayout(Paint mPaint,ViewPort viewPort){
		int maxLength = labels.length;
		symbolX = new float[maxLength];
		labelX = new float[maxLength];
		float x = 0;
		float maxHeight = 0;
		for (int i = 0; i < maxLength; i++) {
			// Each entry advances by one symbol size to the symbol, then by another symbol size
			// plus labelGap to its text, then by the text width. Example: symbolSize 8, gap 5 and
			// a 30px label give symbolX 8, labelX 21 and next x 51.
			x+=symbolSize;
			symbolX[i] = x;
			x+=symbolSize+labelGap;
			labelX[i] = x;
			TextMeasureUtil.FontSize fs = TextMeasureUtil.measureTextSize(mPaint, labels[i]);
			x += fs.width;
			if(fs.height>maxHeight){
				maxHeight = fs.height;
			}
		}
		// The legend sits below the content bottom, moved down by the viewport x label space and yOffset.
		float y = viewPort.getBottomEdge()+viewPort.getXLabelSpace()+yOffset;
		legendBottom = y + maxHeight;
		// Counts yOffset both above and below the text, while legendBottom adds only the one
		// above. Example: yOffset 3 and maxHeight 12 give a height of 18.
		legendHeight = yOffset*2+maxHeight;
		// Centres the symbol vertically against the tallest label.
		if(maxHeight>symbolSize){
			symbolTop = y+(maxHeight-symbolSize)/2;
		}else {
			// A symbol taller than the text starts above y.
			symbolTop = y-(symbolSize-maxHeight)/2;
		}
		symbolBottom = symbolTop+symbolSize;
		// Total width of all entries plus xOffset.
		entriesWidth =xOffset+x;
	}


	
	public float getLegendBottom() {
		return legendBottom;
	}

	public float getSymbolTop() {
		return symbolTop;
	}

	

	public float getSymbolBottom() {
		return symbolBottom;
	}
	
	public float getEntriesWidth() {
		return entriesWidth;
	}

	public float getLegendHeight() {
		return legendHeight;
	}
}
