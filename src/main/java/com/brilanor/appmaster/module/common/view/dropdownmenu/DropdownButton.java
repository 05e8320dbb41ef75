/*
 * A tab-style button built from an inflated layout that holds a text label and an arrow icon.
 * Checked state flips the arrow and the text color: checked shows the drawable as is with the
 * common text color, and unchecked shows it turned 180 degrees with black text. The button starts
 * with the unchecked arrow.
 */
package com.brilanor.appmaster.module.common.view.dropdownmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;

public class DropdownButton extends RelativeLayout {
	ImageView flagView;
	TextView textView;

	public DropdownButton(Context context) {
		this(context, null);
	}

	public DropdownButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bindViews();
	}

	private void bindViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing true attaches the layout to this button and returns the button itself, so the
		// lookups below search its new children.
		View view = inflater.inflate(R.layout.dropdown_tab_button, this, true);
		textView = (TextView) view.findViewById(R.id.textView);
		flagView = (ImageView) view.findViewById(R.id.iv_drop_flag);
		flagView.setImageBitmap(getRotatingBitmap());
	}

	private Bitmap getRotatingBitmap() {
		Bitmap flagBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_dropdown_actived);
		Matrix matrix = new Matrix();
		// A 180-degree turn; for this angle createBitmap returns a bitmap with the source's width
		// and height, filtered because the last argument is true.
		matrix.postRotate(180);
		Bitmap returnValue = Bitmap.createBitmap(flagBitmap, 0, 0, flagBitmap.getWidth(), flagBitmap.getHeight(), matrix,
				true);
		return returnValue;
	}

	public void setChecked(boolean newChecked) {
		if (newChecked) {
			Resources res = getContext().getResources();
			flagView.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.ic_dropdown_actived));
			textView.setTextColor(getResources().getColor(R.color.text_common));
		} else {
			flagView.setImageBitmap(getRotatingBitmap());
			textView.setTextColor(getResources().getColor(R.color.text_black));
		}
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}
}
