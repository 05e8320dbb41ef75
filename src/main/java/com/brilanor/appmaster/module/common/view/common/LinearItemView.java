/*
 * A list row that draws its icon, title, two description lines, value and divider on its own
 * canvas, with an optional custom child view pinned to its right end. Each setter stores its value
 * and calls refreshContent(), which marks the geometry stale and redraws. onLayout() and, when
 * needed, onDraw() run computeLayout() before drawContent() paints. setCustomViewType() or
 * setCustomView() installs the child with a right margin of rightPadding and rebinds its
 * listeners. A tap on the row itself goes to the LinearItemClickCallback.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;

/**
 * The list row: icon, title, descriptions and value drawn on the canvas, and a custom view (none,
 * button, check box, more, switcher) at its right end. Subclasses extend computeLayout and
 * drawContent and read the geometry fields below.
 */
public class LinearItemView extends FrameLayout implements View.OnClickListener {
    protected TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected TextPaint descPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its alignment is set from valueAlign on every draw.
     */
    private Paint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint();
    /**
     * A plain-string copy of title for subclasses. setTitle() keeps the two in step.
     */
    protected String titleText = "";
    private CharSequence title = "";
    private CharSequence desc;
    private CharSequence desc2;
    private CharSequence value;
    /**
     * Used for the second description, and at creation for the More arrow's colour.
     */
    private int desc2Color;
    protected int titleColor;
    protected Drawable iconDrawable;
    /**
     * The icon is drawn as a square of this size, centred vertically at leftPadding.
     */
    private int iconSize = ScreenUtil.dpToPx(40);

    /** Title start x, title baseline, description start x and description baseline. */
    protected float textStartX, titleBaseline, descStartX, descBottom;
    /** Gap between the title and the description line; height the description line adds. */
    protected float titleDescSpacing = ScreenUtil.dpToPx(4), textHeight;
    /** Right end of the text area (left of the custom view). */
    protected float contentRight;
    /**
     * contentWidth is the width each text is ellipsized to. contentHeight is the measured height.
     * minimumHeight is 64 dp, or 40 dp in header mode.
     */
    protected int contentWidth, contentHeight, minimumHeight;
    protected int leftPadding = ScreenUtil.dpToPx(16), rightPadding = ScreenUtil.dpToPx(16);
    protected int topPadding = ScreenUtil.dpToPx(8), bottomPadding = ScreenUtil.dpToPx(8);
    /** The gap between icon, texts, value and custom view; leftPadding may grow (the lock row's). */
    protected int spacing = ScreenUtil.dpToPx(16);
    /**
     * When false, onDraw() recomputes the geometry before painting.
     */
    protected boolean layoutComputed;
    /**
     * The press tint is drawn only when this is true.
     */
    protected boolean selectable = true;
    /**
     * Once a non-empty description is set, descVisible turns true. headerMode suppresses the
     * divider.
     */
    private boolean descVisible, dividerVisible = true, headerMode;

    private int customViewType;
    private View customView;
    /**
     * A Boolean for a check box, a String for a text view. It is handed to the custom view
     * listener.
     */
    private Object customViewValue;
    private Paint.Align valueAlign = Paint.Align.RIGHT;
    private LinearItemClickCallback itemClickCallback;
    private OnCustomViewClickListener customViewClickListener;

    public LinearItemView(Context context) {
        this(context, null);
    }

    public LinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw() unless this is cleared.
        setWillNotDraw(false);
        setOnClickListener(this);
        titleColor = getResources().getColor(R.color.text_black);
        desc2Color = getResources().getColor(R.color.text_gray);
        titlePaint.setTextSize(ScreenUtil.spToPx(16));
        descPaint.setTextSize(ScreenUtil.spToPx(12));
        descPaint.setColor(desc2Color);
        valuePaint.setTextSize(ScreenUtil.spToPx(14));
        valuePaint.setColor(desc2Color);
        dividerPaint.setColor(getResources().getColor(R.color.divider_widgets));
        minimumHeight = ScreenUtil.dpToPx(64);

        // The default paints are set up first, so each attribute that is absent falls back to
        // them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearItemView);
        titleColor = a.getColor(R.styleable.LinearItemView_android_textColor, titleColor);
        titlePaint.setTextSize(a.getDimension(R.styleable.LinearItemView_android_textSize, titlePaint.getTextSize()));
        titlePaint.setColor(titleColor);
        setTitle(a.getString(R.styleable.LinearItemView_itemTitle));
        setDesc(a.getString(R.styleable.LinearItemView_itemDesc));
        setDesc2(a.getString(R.styleable.LinearItemView_itemDesc2));
        setValue(a.getString(R.styleable.LinearItemView_itemValue));
        setDrawable(a.getDrawable(R.styleable.LinearItemView_itemIcon));
        // This is read after setDesc(), so an explicit false hides a description given in XML.
        // Without the attribute, the value setDesc() produced is kept.
        setDescVisible(a.getBoolean(R.styleable.LinearItemView_descVisible, descVisible));
        setDividerVisible(a.getBoolean(R.styleable.LinearItemView_dividerVisible, true));
        setHeaderMode(a.getBoolean(R.styleable.LinearItemView_headerMode, false));
        // The view is created before the value is applied, so the value lands in the new view.
        setCustomViewType(a.getInt(R.styleable.LinearItemView_customViewType, getResources().getInteger(R.integer.None)));
        String custom = a.getString(R.styleable.LinearItemView_customViewValue);
        // XML can supply only a text value. On a check box it is stored, but the box's state is
        // left unchanged.
        if (custom != null) {
            setCustomViewValue(custom);
        }
        a.recycle();
    }

    public interface LinearItemClickCallback {
        void onItemClick(LinearItemView view);
    }

    public interface OnCustomViewClickListener<T> {
        void onCustomViewClick(LinearItemView view, T value);
    }

    /** A description whose parts may be coloured. */
    public static class LinearItemDescription extends SpannableString {
        public LinearItemDescription(String source) {
            super(source);
        }

        public void setColorSpan(int start, int end, int color) {
            // Start and end index into the source text. An out-of-range span throws, as for any
            // SpannableString.
            setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickCallback != null) {
            itemClickCallback.onItemClick(this);
        }
    }

    void notifyItemClick(OnCustomViewClickListener l, View v) {
        // Passes the stored value, which is null if none was ever set.
        l.onCustomViewClick(this, customViewValue);
    }

    void notifyCheckedChanged(CheckBox cb, OnCustomViewClickListener l, android.widget.CompoundButton b, boolean checked) {
        // The value is stored before the listener runs, so it already holds the new state.
        customViewValue = checked;
        l.onCustomViewClick(this, checked);
    }

    public void setOnLiearItemClickListener(LinearItemClickCallback callback) {
        itemClickCallback = callback;
    }

    public void setOnCustomViewClickListener(OnCustomViewClickListener listener) {
        customViewClickListener = listener;
        // The listener is bound right away, and again whenever the custom view is replaced.
        bindCustomViewListener();
    }

    private void bindCustomViewListener() {
        OnCustomViewClickListener l = customViewClickListener;
        // For a check box, a listener gets checked-state changes. Without one, taps on the box are
        // forwarded to the row.
        if (customView instanceof CheckBox) {
            ((CheckBox) customView).setOnCheckedChangeListener(l == null ? null : CheckedChangeListener.create(this, (CheckBox) customView, l));
            // Without a listener of its own, a tap on the custom view is a tap on the row.
            customView.setOnClickListener(l == null ? this : null);
        } else if (customView != null && customViewType != getResources().getInteger(R.integer.None)) {
            // A view installed through setCustomView() while the type is None is left with
            // whatever listeners the caller gave it.
            customView.setOnClickListener(l == null ? this : ItemClickListener.create(this, l));
        }
    }

    public void setCustomViewType(int type) {
        // None or an unknown type leaves view null, which removes any current custom view. A
        // Switcher is shown as a plain CheckBox.
        customViewType = type;
        View view = null;
        if (type == getResources().getInteger(R.integer.Button)) {
            view = new Button(getContext());
            view.setBackgroundResource(R.drawable.common_button_bg);
        } else if (type == getResources().getInteger(R.integer.CheckBox)
                || type == getResources().getInteger(R.integer.Switcher)) {
            view = new CheckBox(getContext());
        } else if (type == getResources().getInteger(R.integer.More)) {
            TextView more = new TextView(getContext());
            more.setText("›");
            more.setTextSize(24);
            more.setTextColor(desc2Color);
            view = more;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        installCustomView(view, lp);
    }

    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        // Null params give a wrap-width, full-height view. Foreign params keep their size but gain
        // end and vertical-centre gravity. FrameLayout params are used as they are, but their
        // right margin is overwritten.
        FrameLayout.LayoutParams lp = params == null
                ? new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL)
                : params instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) params
                : new FrameLayout.LayoutParams(params.width, params.height, Gravity.END | Gravity.CENTER_VERTICAL);
        installCustomView(view, lp);
    }

    private void installCustomView(View view, FrameLayout.LayoutParams lp) {
        // The old view is detached, but its listeners are left on it.
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        if (view != null) {
            // Lines the custom view up with the text's right padding. setPaddingRight() changes it
            // later.
            lp.rightMargin = rightPadding;
            addView(view, lp);
            bindCustomViewListener();
        }
        // contentRight depends on the custom view's left edge.
        layoutComputed = false;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomViewValue(boolean checked) {
        customViewValue = checked;
        // setChecked() also fires the checked-change listener when the state changes, so a change
        // made from code reaches the listener too.
        if (customView instanceof CheckBox) {
            ((CheckBox) customView).setChecked(checked);
        }
    }

    public void setCustomViewValue(String text) {
        customViewValue = text;
        // CheckBox is a TextView, so it is excluded here, or the text would become its label.
        if (customView instanceof TextView && !(customView instanceof CheckBox)) {
            ((TextView) customView).setText(text);
        }
    }

    public void setCustomViewValue(int resId) {
        setCustomViewValue(getContext().getString(resId));
    }

    public void setCustomViewValueColor(int color) {
        if (customView instanceof TextView) {
            ((TextView) customView).setTextColor(color);
        }
    }

    public void setCustomViewBackgroundResource(int resId) {
        if (customView != null) {
            customView.setBackgroundResource(resId);
        }
    }

    public void setCustomViewVisible(boolean visible) {
        if (customView != null) {
            // GONE makes computeLayout() measure from the right padding instead of the view's left
            // edge.
            customView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        layoutComputed = false;
    }

    public void setTitle(CharSequence title) {
        // Null is stored as an empty title.
        this.title = title == null ? "" : title;
        titleText = this.title.toString();
        refreshContent();
    }

    /**
     * A colour change does not move anything, so only a redraw is needed.
     */
    public void setTitleColor(int color) {
        titleColor = color;
        titlePaint.setColor(color);
        invalidate();
    }

    public void setTitleStyle(int style) {
        titlePaint.setTypeface(Typeface.defaultFromStyle(style));
        refreshContent();
    }

    public void setDesc(CharSequence desc) {
        this.desc = desc;
        // A non-empty description switches visibility on. An empty one never switches it off.
        descVisible |= !TextUtils.isEmpty(desc);
        refreshContent();
    }

    public void setDesc2(CharSequence desc2) {
        this.desc2 = desc2;
        refreshContent();
    }

    public void setDesc2Color(int color) {
        desc2Color = color;
        invalidate();
    }

    public void setDescSize(int px) {
        // The size is in pixels, not sp.
        descPaint.setTextSize(px);
        refreshContent();
    }

    public void setDescVisible(boolean visible) {
        descVisible = visible;
        refreshContent();
    }

    public void setValue(CharSequence value) {
        this.value = value;
        refreshContent();
    }

    public void setValueTextAlign(Paint.Align align) {
        valueAlign = align;
        refreshContent();
    }

    public void setDrawable(Drawable drawable) {
        iconDrawable = drawable;
        refreshContent();
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        invalidate();
    }

    public void setHeaderMode(boolean header) {
        headerMode = header;
        // Header mode makes the title bold, lowers the minimum height to 40 dp and hides the
        // divider. requestLayout() is needed because the height changes.
        titlePaint.setFakeBoldText(header);
        minimumHeight = ScreenUtil.dpToPx(header ? 40 : 64);
        requestLayout();
    }

    public void setPaddingRight(int padding) {
        rightPadding = padding;
        // rightPadding moves both the end of the text and the custom view's margin.
        if (customView != null) {
            ((FrameLayout.LayoutParams) customView.getLayoutParams()).rightMargin = padding;
            customView.requestLayout();
        }
        refreshContent();
    }

    public TextMeasureUtil.FontSize getDescSize() {
        // Returns null when there is no description.
        return TextUtils.isEmpty(desc) ? null : TextMeasureUtil.measureTextSize(descPaint, desc.toString());
    }

    public float getDescOffsetX() {
        return descStartX;
    }

    public float getDescOffsetY() {
        return descBottom;
    }

    private void refreshContent() {
        layoutComputed = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height is kept. Otherwise the row is max(suggested minimum, minimumHeight),
        // e.g. 64 dp for wrap_content, and children never change it.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : Math.max(getSuggestedMinimumHeight(), minimumHeight);
        // A row takes the whole width it is offered, also when inflated without layout params.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY) : widthMeasureSpec;
        // The height is forced to be exact, so children are measured against it.
        super.onMeasure(width, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        contentHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super positions the custom view first, so computeLayout() can read its getLeft().
        super.onLayout(changed, left, top, right, bottom);
        computeLayout();
        layoutComputed = true;
    }

    /** Places the texts: a block of title, description and second description centred vertically. */
    protected void computeLayout() {
        // Example: a 16 dp padding, a 40 dp icon and a 16 dp gap start the text at 72 dp. Without
        // an icon it starts at 16 dp.
        textStartX = leftPadding + (iconDrawable != null ? iconSize + spacing : 0);
        descStartX = textStartX;
        // Example: with a 360 px width and a 16 px right padding, a gone custom view gives 344 px.
        // The spacing is still taken off whenever a custom view exists, even when it is gone.
        contentRight = (customView != null && customView.getVisibility() == View.VISIBLE ? customView.getLeft() : getWidth() - rightPadding)
                - (customView != null ? spacing : 0);
        if (value != null && valueAlign == Paint.Align.RIGHT) {
            // A right-aligned value reserves its own width plus one gap.
            contentRight -= valuePaint.measureText(value.toString()) + spacing;
        }
        // This can be negative. drawContent() clamps it to 0 before ellipsizing.
        contentWidth = (int) (contentRight - textStartX);
        // The height of the digit "8" is used as the line height of each text.
        int titleHeight = TextMeasureUtil.measureTextHeight(titlePaint, "8");
        int descHeight = TextMeasureUtil.measureTextHeight(descPaint, "8");
        // textHeight is 0 when the description is hidden, so the title and the second description
        // close up.
        textHeight = descVisible ? titleDescSpacing + descHeight : 0;
        float desc2Height = TextUtils.isEmpty(desc2) ? 0 : titleDescSpacing + descHeight;
        // Example: height 64, title 12, description 9, spacing 4, with the description shown and
        // no second description. The block is 12 + 13 = 25, so the baseline is (64 - 25) / 2 + 12
        // = 31.5.
        titleBaseline = (getHeight() - (titleHeight + textHeight + desc2Height)) / 2 + titleHeight;
        descBottom = titleBaseline + textHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A setter can run after layout, so the geometry is rebuilt here before painting.
        if (!layoutComputed) {
            computeLayout();
            layoutComputed = true;
        }
        if (selectable && isPressed()) {
            // A translucent black wash over the row while it is pressed.
            canvas.drawColor(0x11000000);
        }
        drawContent(canvas);
    }

    protected void drawContent(Canvas canvas) {
        if (iconDrawable != null) {
            int top = (getHeight() - iconSize) / 2;
            iconDrawable.setBounds(leftPadding, top, leftPadding + iconSize, top + iconSize);
            iconDrawable.draw(canvas);
        }
        titlePaint.setColor(titleColor);
        drawText(canvas, TextUtils.ellipsize(title, titlePaint, Math.max(contentWidth, 0), TextUtils.TruncateAt.END),
                textStartX, titleBaseline, titlePaint);
        if (descVisible && !TextUtils.isEmpty(desc)) {
            // The description always takes the gray resource colour. desc2Color applies only to
            // the second line, and the shared paint is recoloured before each of them.
            descPaint.setColor(getResources().getColor(R.color.text_gray));
            drawText(canvas, TextUtils.ellipsize(desc, descPaint, Math.max(contentWidth, 0), TextUtils.TruncateAt.END),
                    descStartX, titleBaseline + textHeight, descPaint);
        }
        if (!TextUtils.isEmpty(desc2)) {
            descPaint.setColor(desc2Color);
            drawText(canvas, TextUtils.ellipsize(desc2, descPaint, Math.max(contentWidth, 0), TextUtils.TruncateAt.END),
                    descStartX, titleBaseline + textHeight + titleDescSpacing + TextMeasureUtil.measureTextHeight(descPaint, "8"), descPaint);
        }
        if (value != null) {
            valuePaint.setTextAlign(valueAlign);
            // A left-aligned value follows the title on its line.
            float x = valueAlign == Paint.Align.LEFT ? textStartX + (title == null ? 0 : titlePaint.measureText(title.toString()) + spacing)
                    : contentRight + spacing + valuePaint.measureText(value.toString());
            // For RIGHT, x equals the right edge of the text area before the value was reserved,
            // so the value ends one gap left of the custom view. The baseline centres the digit
            // height vertically.
            canvas.drawText(value, 0, value.length(), x, (getHeight() + TextMeasureUtil.measureTextHeight(valuePaint, "8")) / 2f, valuePaint);
        }
        if (dividerVisible && !headerMode) {
            // A 1 px line along the bottom, from the text start to the right edge.
            canvas.drawRect(textStartX, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }

    /** Draws text, giving each coloured span of a LinearItemDescription its colour. */
    private static void drawText(Canvas canvas, CharSequence text, float x, float y, Paint paint) {
        if (!(text instanceof Spanned)) {
            // Plain text is drawn in one call with the paint's colour.
            canvas.drawText(text, 0, text.length(), x, y, paint);
            return;
        }
        Spanned spanned = (Spanned) text;
        int color = paint.getColor();
        // Walks the runs between ForegroundColorSpan boundaries, advancing x by each run's
        // measured width. Example: "12 apps" with red on 0..2 draws "12" in red, then " apps" in
        // the paint's colour.
        for (int i = 0, next; i < spanned.length(); i = next) {
            next = spanned.nextSpanTransition(i, spanned.length(), ForegroundColorSpan.class);
            ForegroundColorSpan[] spans = spanned.getSpans(i, next, ForegroundColorSpan.class);
            // Where spans overlap, the first one returned wins. Text without a span uses the
            // paint's original colour.
            paint.setColor(spans.length > 0 ? spans[0].getForegroundColor() : color);
            canvas.drawText(spanned, i, next, x, y, paint);
            x += paint.measureText(spanned, i, next);
        }
        // Restores the colour the caller set on the paint.
        paint.setColor(color);
    }
}
