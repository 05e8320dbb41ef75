/*
 * Measures text drawn with a given Paint: advance width through measureText, or bounding-box size
 * through getTextBounds into one static Rect. That Rect is shared across calls, so each call
 * resets it before measuring and reads it before returning.
 */
package com.brilanor.appmaster.base.utils;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextMeasureUtil {

	private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private static Rect textBounds = new Rect();

	public static int measureTextWidth(Paint paint, String text) {
		// This advance width includes side bearings, so it can differ from the bounds width
		// returned by measureTextSize.
		return (int) paint.measureText(text);
	}

	public static int measureTextHeight(Paint paint, String text) {
        textBounds.set(0, 0, 0, 0);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.height();
	}

	public static FontSize measureTextSize(Paint paint, String text) {
        textBounds.set(0, 0, 0, 0);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // FontSize copies the numbers out of the shared Rect, so the result stays valid after
        // later calls.
        return new FontSize(textBounds.width(), textBounds.height());
	}

	public static class FontSize {

		public int width;
		public int height;

		@Override
		public String toString() {
			return "FontSize(" + width + ", " + height + ")";
		}

		public FontSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
