/*
 * A TextView row for one dropdown option that shows whether it is the current choice.
 */
package com.brilanor.appmaster.module.common.view.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilanor.appmaster.R;

public class DropdownListItemView extends TextView {

	public DropdownListItemView(Context context) {
		this(context, null);
	}

	public DropdownListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropdownListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextAndSelected(CharSequence text, boolean isSelected) {
		setText(text);
		// Selected rows use the all_background color and put a mask drawable on the right at its
		// own size; unselected rows turn gray and drop every compound drawable, so a reused row
		// loses any earlier mark.
		if (isSelected) {
			Drawable drawable= getResources().getDrawable(R.drawable.software_order_selected_mask);
			setTextColor(getResources().getColor(R.color.all_background));
			setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		} else {
			setTextColor(getResources().getColor(R.color.text_gray));
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
}
