/*
 * Shows an icon with a title label placed at an anchor given as fractions of the view's size, plus
 * an optional setting label. All values come from TextDrawable XML attributes read once in the
 * constructor. The children are added in the order icon, title, setting, so later ones draw above
 * earlier ones. onMeasure lets FrameLayout measure every child and then measures the title again.
 * onLayout then moves the title and setting label away from where FrameLayout placed them.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanor.appmaster.R;

public class TextDrawableView extends FrameLayout {
	private TextView titleView;
	private TextView settingView;
	private ImageView iconView;

	/**
	 * 当前位置的锚点，相对自身的百分比。 控制文本显示的位置，相对图片的位置
	 */
	private PointF anchor = new PointF();
	/**
	 * 显示的位置
	 */
	private int position = 1;
	/**
	 * 文本区域
	 */
	private Rect bounds = new Rect();

	/**
	 * 是否显示底下的setting提示
	 */
	private boolean showSetting;

	/**
	 * The icon is null when the attribute is absent; onMeasure then leaves the title width
	 * uncapped.
	 */
	private Drawable icon;
	private String text;

	/**
	 * 标题的最大行数
	 */
	private int maxLines;

	public TextDrawableView(Context context) {
		this(context, null);
	}

	public TextDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults when an attribute is absent: anchor 0,0, position 1, maxLines 3, no setting
		// label.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable);
		// 按R.styleable.TextDrawable中的下标读取属性
		anchor.x = a.getFloat(R.styleable.TextDrawable_textDrawableAnchorX, 0f);
		anchor.y = a.getFloat(R.styleable.TextDrawable_textDrawableAnchorY, 0f);
		position = a.getInteger(R.styleable.TextDrawable_textDrawablePosition, 1);
		icon = a.getDrawable(R.styleable.TextDrawable_textDrawableIcon);
		maxLines = a.getInteger(R.styleable.TextDrawable_textDrawableMaxLines, 3);
		text = a.getString(R.styleable.TextDrawable_textDrawableText);
		showSetting = a.getBoolean(R.styleable.TextDrawable_textDrawableShowSetting, false);
		// recycle must follow the last attribute read, since the TypedArray cannot be used
		// afterwards.
		a.recycle();
		initIcon();
		initTitle();
		if (showSetting) {
			initSetting();
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		titleView = new TextView(getContext());
		titleView.setTextColor(getResources().getColor(R.color.text_black));
		// A plain float text size is in sp.
		titleView.setTextSize(7);
		titleView.setText(text);
		titleView.setMaxLines(maxLines);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setBackgroundResource(R.drawable.full_round_rect_bg);
		addView(titleView);
	}

	/**
	 * 初始化setting
	 */
	private void initSetting() {
		settingView = new TextView(getContext());
		settingView.setTextColor(getResources().getColor(R.color.text_black));
		settingView.setTextSize(7);
		settingView.setText(R.string.common_setting);
		addView(settingView);
	}

	/**
	 * 初始化图标
	 */
	private void initIcon() {
		iconView = new ImageView(getContext());
		iconView.setImageDrawable(icon);
		addView(iconView);
	}

	private void computeBounds() {
		// For example, width 300 and anchor.x 0.5 give pivotX 150. With position 2 and a title 100
		// wide, bounds run from 50 to 150, so the title's right edge sits on the anchor.
		int pivotX = (int) (getWidth() * anchor.x);
		int pivotY = (int) (getHeight() * anchor.y);
		// A position outside 1-4 leaves bounds as before, which is an empty rect at 0,0 on first
		// layout.
		switch (position) {
		case 1:// top_left
			// titleView.getWidth is the size super.onLayout just gave the title, which equals its
			// measured width.
			bounds.set(pivotX, pivotY, pivotX + titleView.getWidth(), pivotY + titleView.getHeight());
			break;
		case 2:// top_right
			bounds.set(pivotX - titleView.getWidth(), pivotY, pivotX, pivotY + titleView.getHeight());
			break;
		case 3:// bottom_left
			bounds.set(pivotX, pivotY - titleView.getHeight(), pivotX + titleView.getWidth(), pivotY);
			break;
		case 4:// bottom_right
			// Only bottom_right clamps the top at 0; bottom_left can place the title above the
			// view's top.
			bounds.set(pivotX - titleView.getWidth(), Math.max(pivotY - titleView.getHeight(), 0), pivotX, pivotY);
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		computeBounds();
		titleView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		if (settingView != null) {
			// The setting label sits at fixed fractions of the view's size, whatever the anchor or
			// position. Its size is the one super.onLayout just applied.
			int topOffset = (int) (getHeight() * 0.108938545f);
			int leftOffset = (int) (getWidth() * 0.30536914f);
			settingView.layout(leftOffset, topOffset, leftOffset + settingView.getWidth(), topOffset + settingView.getHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The title is measured again with AT_MOST. For example, a title measured at 180 with an
		// icon 120 wide is limited to 120, so its text wraps up to maxLines and ends with an
		// ellipsis. The height spec is UNSPECIFIED, so the first measured height is only a hint.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The icon's intrinsic width caps the title width; without an icon the title keeps its width.
		measureChild(titleView,
				MeasureSpec.makeMeasureSpec(icon == null ? titleView.getMeasuredWidth()
						: Math.min(titleView.getMeasuredWidth(), icon.getIntrinsicWidth()), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
	}
}
