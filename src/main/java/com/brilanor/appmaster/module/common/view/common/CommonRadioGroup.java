/*
 * Fills a CustomRadioGroup with rows, each a text label on the left and a radio button on the
 * right, built from an array of strings. Each row carries an ItemHolder tag so the parent's
 * getRadioButton hook and findButtonIdByLabel can reach its button and label. setData only appends
 * rows after any existing ones, and selectByLabel checks the first row whose text equals the given
 * label.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilanor.appmaster.R;


/**
 * 
 * 单选控件
 * 
 */
public class CommonRadioGroup extends CustomRadioGroup {

	/**
	 * Row tag linking the row view to its label and button.
	 */
	class ItemHolder{
		TextView label;
		RadioButton button;
	}
	
	public CommonRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonRadioGroup(Context context) {
		super(context);
	}
	
	private View createItemView(String label){

		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.HORIZONTAL);
		TextView text = new TextView(getContext());
		text.setText(label);
		text.setTextSize(14);
		text.setTextColor(getResources().getColor(R.color.text_black));
		// Width 0 with weight 1 lets the label take all space the button leaves, pushing the
		// button to the right edge.
		LinearLayout.LayoutParams textLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		textLP.weight = 1;
		textLP.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		view.addView(text,textLP);

		RadioButton img = new RadioButton(getContext());
		LinearLayout.LayoutParams imgLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imgLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		img.setButtonDrawable(R.drawable.selector_dialog_imageview);
		view.addView(img,imgLP);
		ItemHolder holder = new ItemHolder();
		holder.button = img;
		holder.label = text;		
		view.setTag(holder);
		view.setBackgroundResource(R.drawable.common_button_bg);
		
		return view;
	}
	
	private int findButtonIdByLabel(String txt){
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View v = getChildAt(i);
			// Children without an ItemHolder tag are skipped.
			if(v!=null && v.getTag()!=null && v.getTag() instanceof ItemHolder){
				RadioButton button = ((ItemHolder)v.getTag()).button;
				TextView label = ((ItemHolder)v.getTag()).label;
				// The first match wins, so duplicate labels resolve to the earliest row.
				if(button!=null && label!=null && txt.equals(label.getText())){
					return button.getId();
				}
			}
		}
		// -1 when no row matches; selectByLabel passes it to checkButton unchanged.
		return -1;
	}
	
	@Override
	protected RadioButton getRadioButton(View v) {
		// Gives null for any child without an ItemHolder tag.
		return v.getTag()!=null && v.getTag() instanceof ItemHolder ? ((ItemHolder)v.getTag()).button : null;
	}
	
	public void selectByLabel(String label){
		// A null or empty label leaves the checked state untouched.
		if(!TextUtils.isEmpty(label)){
			checkButton(findButtonIdByLabel(label));
		}
	}
	
	public void setData(String[] label) {
		// A null or empty array adds nothing and keeps existing rows.
		if (label == null || label.length <= 0) {
			return;
		}

		int size = label.length;
		for (int i = 0; i < size; i++) {
			String name = label[i];
			View v = createItemView(name);
			// childLayoutParams comes from CustomRadioGroup.
			addView(v,childLayoutParams);
		}
	}
}
