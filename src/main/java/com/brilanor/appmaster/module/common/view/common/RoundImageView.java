/*
 * Draws the image's bitmap with 5dp rounded corners, stretched to fill the whole view. On each
 * draw, onDraw takes the drawable's bitmap, or renders the system default app icon when the
 * drawable is not a BitmapDrawable. It rounds that bitmap through createRoundBitmap and draws the
 * result over the view bounds. One Paint is shared by both methods, and onDraw resets it before
 * the final draw so the SRC_IN mode set during rounding does not reach the view canvas.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilanor.appmaster.base.utils.ScreenUtil;

/**
 * 
 * 圆角ImageView
 * 
 */
public class RoundImageView extends ImageView {

	private Context context;
	private Paint paint;

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.paint = new Paint();
	}

	/**
	 * Paints an opaque rounded rect as a mask, then draws the source with SRC_IN so only pixels
	 * inside the mask remain. The radius is in bitmap pixels, so a 200px bitmap drawn into a 100px
	 * view shows corners half as round.
	 */
	private Bitmap createRoundBitmap(Bitmap bitmap, int roundPixels) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent so the corners outside the mask stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// Under SRC_IN only the mask's alpha matters, so this gray never shows; the source colors
		// fill the shape.
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();

		if (null != drawable) {


			Bitmap bitmap;
			try {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} catch (ClassCastException cast) {
				// The default icon is drawn into a bitmap, as it need not be a BitmapDrawable either.
				Drawable icon = getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
				bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				icon.draw(new Canvas(bitmap));
			}

			// A new rounded bitmap is built on every draw.
			Bitmap roundBitmap = createRoundBitmap(bitmap, ScreenUtil.dpToPx(5));
			Rect src = new Rect(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
			// The destination is the full view, so aspect ratio, scale type and padding are not
			// applied.
			Rect dst = new Rect(0, 0, getWidth(), getHeight());
			paint.reset();
			canvas.drawBitmap(roundBitmap, src, dst, paint);

		} else {
			super.onDraw(canvas);
		}
	}
}
