/*
 * Draws one line of text over a progress bar. The text is fitted lazily on the first draw after
 * setDesc: computeDesc truncates it with an ellipsis to the bar width minus both horizontal insets
 * and centres it vertically, then marks itself done so later draws reuse the result. Text colour
 * and size come from XML attributes when present.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;

/**
 * 
 * 在ProgressBar上显示一段文字
 * 
 */
public class CustomProgressBar extends ProgressBar {
	
	/**
	 * Built in initTextStyle and used both to measure and to draw the text.
	 */
	private TextPaint textPaint;
	
	/**
	 * 文字偏移值
	 */
	private float descOffsetX;
	/**
	 * 文字偏移值
	 */
	private float descOffsetY;
	/**
	 * 文字大小
	 */
	private int descTextSize;
	/**
	 * 文字颜色
	 */
	private int descColor = Color.WHITE;
	/**
	 * 文字内容
	 */
	private String desc;
	
	/**
	 * False until a draw with non-empty text; setDesc resets it, while a size change alone does
	 * not.
	 */
	private boolean descComputed;
	
	private Rect descBounds = new Rect();
	
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Defaults are set before initTextStyle so XML attributes can replace them.
		descTextSize = ScreenUtil.spToPx(13);
		descOffsetX = ScreenUtil.dpToPx(15f);
		
		initTextStyle(context, attrs);
	}
	
	private void computeDesc(){
		if(descComputed){
			return;
		}
		// Empty text leaves the flag false so a later draw tries again.
		if(TextUtils.isEmpty(desc)){
			return;
		}
		descComputed =true;
		
		// Example: a 300px wide bar with a 30px inset leaves 240px for the text.
		float maxWidth = getWidth()-descOffsetX*2;
		// desc is replaced by its truncated form, so the full text is only restored by another
		// setDesc.
		desc = TextUtils.ellipsize(desc, textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
		textPaint.getTextBounds(desc, 0, desc.length(), descBounds);
		
		float textHeight = TextMeasureUtil.measureTextHeight(textPaint, "8");
		// Baseline sits half a digit height below the bar centre, centring the text vertically.
		// Example: bar 40px and digit 14px give 27.
		descOffsetY = textHeight/2+getHeight()/2;
		
		Logger.logDebug("CustomProgressBar", "calculate computing desc="+desc+" descOffsetX="+descOffsetX+" descOffsetY="+descOffsetY+" descTextSize="+descTextSize);
	}
	
	private void initTextStyle(Context context,AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearItemView);
		// The XML text colour and size, when given, replace the defaults.
		descColor = a.getColor(R.styleable.LinearItemView_android_textColor, descColor);
		descTextSize = a.getDimensionPixelSize(R.styleable.LinearItemView_android_textSize, descTextSize);
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(descColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(descTextSize);
        
        
        
		// Released once the attributes are read.
		a.recycle();
		
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		computeDesc();
		// A null desc draws an empty string.
		canvas.drawText(desc==null?"":desc, descOffsetX, descOffsetY, textPaint);
	}

	public void setDesc(String desc) {
		this.desc = desc;
		descComputed = false;
		// The redraw requested here runs computeDesc again for the new text.
		invalidate();
	}
}
