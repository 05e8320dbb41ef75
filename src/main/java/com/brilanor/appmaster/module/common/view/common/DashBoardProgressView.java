/*
 * Draws a 270-degree gauge with five parts: a ring of 51 ticks with text labels, an inner track
 * arc, a progress arc tipped with a spark bitmap, a centered percentage and a caption below.
 * Attributes are read at construction. layoutDial then derives the radii, center and text bounds
 * from the view size, either on the first global layout after inflation or on the first draw.
 * onDraw moves the origin to the dial center, so every draw helper works in center-relative
 * coordinates. animateProgress picks alert or normal colors and spark from the target, then drives
 * the progress field from 0 to that target, redrawing on each frame.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.base.utils.TextMeasureUtil;
import com.brilanor.appmaster.base.utils.ViewUtils;

import java.text.DecimalFormat;

public class DashBoardProgressView extends View {


    /**
     * Ten long ticks with five steps each give 50 steps, so drawTicks draws indices 0 through 50:
     * 51 ticks, every fifth one long.
     */
    private final static int TOTAL_LONG_TIKE_NUM = 10;
    private final static int TOTAL_TIKE_NUM = TOTAL_LONG_TIKE_NUM * 5;

    /**
     * Shared by every instance: animateProgress switches the arc, the value text and the spark to
     * the alert look once the target reaches alertThreshold.
     */
    private static int alertColor = 0xffec6941;
    private static int normalColor = 0xffffffff;
    private static float alertThreshold = 0.9f;
    /**
     * Tick-index spacing between labels. It stays 0 when no labels are given, which turns off the
     * inner labels in drawTicks.
     */
    private int tickStep;


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        loadAttributes(attrs);
        initPaints();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setDither(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setDither(true);
        textPaint.setFakeBoldText(false);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(2f);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setDither(true);
        tickPaint.setColor(tickColor);
    }


    /**
     * Only one animation runs at a time: a new animateProgress call, or detaching the view,
     * cancels the running one.
     */
    private ValueAnimator animator;
    private int contentWidth;
    private int contentHeight;

    // 底标
    private String valueText = "";
    private String label = "";
    private CharSequence[] tickLabels = null;

    private int labelColor;
    private int valueColor;

    private int tickLabelColor;
    private int progressColor;
    private int trackColor;
    private int tickColor;
    private float strokeWidth;

    private float valueTextSize;
    private float labelTextSize;
    private float tickLabelTextSize;

    private Context context;
    private Paint arcPaint;
    private TextPaint textPaint;
    private Paint tickPaint;

    private RectF arcBounds;
    private PointF center;

    private float longTickLength;
    private float shortTickLength;

    private TextMeasureUtil.FontSize valueBounds;
    private TextMeasureUtil.FontSize labelBounds;

    private TextMeasureUtil.FontSize tickLabelBounds;

    /**
     * Current drawn fraction, written by the animator on each frame; 1 fills the whole arc.
     */
    private float progress;
    TimeInterpolator interpolator = new LinearInterpolator();
    /**
     * Keeps at least two digits, so 0.05 shows as 05; the value width is measured from 88 to
     * match.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");
    /**
     * Matrix, arrays, path and measure are reset and reused on each drawArcProgress call rather
     * than allocated per frame.
     */
    private Matrix matrix = new Matrix();
    private float[] position = new float[2];
    private float[] tangent = new float[2];
    private Path path = new Path();
    private PathMeasure pathMeasure = new PathMeasure();

    /**
     * 表盘的中心点到圆弧的垂直距离
     */
    private float arcRadius;
    /**
     * 刻度所在圆的半径
     */
    private float dialRadius;

    private Bitmap sparkBitmap;

    public DashBoardProgressView(Context context) {
        this(context, null);
        init(context, null);
    }

    public DashBoardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Any mode other than EXACTLY, AT_MOST included, yields the 200dp default, even when that
     * exceeds the parent's limit.
     */
    private int measureSize(
            final int measureSpec) {
        int defaultSize = ScreenUtil.dpToPx(200f);
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        final int size;
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = defaultSize;
        }
        return size;
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DashBoardProgressView);

        labelColor = a.getColor(R.styleable.DashBoardProgressView_labelColor2, getResources().getColor(R.color.text_black));
        tickLabelColor = a.getColor(R.styleable.DashBoardProgressView_tickLabelColor, getResources().getColor(R.color.text_black));
        trackColor = a.getColor(R.styleable.DashBoardProgressView_trackColor, 0xff888888);
        tickColor = a.getColor(R.styleable.DashBoardProgressView_tickColor, getResources().getColor(R.color.white));

        // getDimension returns pixels, so these 14f fallbacks are 14 px.
        valueTextSize = a.getDimension(R.styleable.DashBoardProgressView_valueTextSize, 14f);
        labelTextSize = a.getDimension(R.styleable.DashBoardProgressView_labelTextSize, 14f);
        tickLabelTextSize = a.getDimension(R.styleable.DashBoardProgressView_tickLabelTextSize, 14f);
        strokeWidth = a.getDimension(R.styleable.DashBoardProgressView_strokeWidth, 14f);

        label = a.hasValue(R.styleable.DashBoardProgressView_label) ? a.getString(R.styleable.DashBoardProgressView_label) : label;
        tickLabels = a.getTextArray(R.styleable.DashBoardProgressView_tickLabels);

        a.recycle();
        // Both colors start as the non-alert color until animateProgress picks one from the target
        // progress.
        progressColor = valueColor = normalColor;

        if (tickLabels == null || tickLabels.length == 0) {
            tickLabels = new String[0];
        } else {
            // Spreads the labels evenly over the ticks. For 6 labels, 50 / 5 = 10, so labels fall
            // on ticks 0, 10, …, 50; a single label is drawn at both ends.
            tickStep = TOTAL_TIKE_NUM / Math.max(tickLabels.length - 1, 1);
        }
        sparkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_common_spark);
    }

    private void layoutDial() {

        // Value and tick-label bounds come from the sample text 88 rather than the real text, so
        // the layout does not shift as the number changes.
        textPaint.setTextSize(valueTextSize);
        valueBounds = TextMeasureUtil.measureTextSize(textPaint, "88");

        textPaint.setTextSize(labelTextSize);
        labelBounds = TextMeasureUtil.measureTextSize(textPaint, label);

        textPaint.setTextSize(tickLabelTextSize);
        tickLabelBounds = TextMeasureUtil.measureTextSize(textPaint, "88");

        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // One tick-label height is kept free at the bottom for the end labels below the dial.
        contentHeight = getHeight() - getPaddingBottom() - getPaddingTop() - tickLabelBounds.height;


        // The dial reaches radius r above the center, and its end labels sit r·sin45° below it, so
        // the height needed is r(1 + cos45°). With a 300 px content side, r = 300 / 1.707 ≈ 175.7,
        // which is scaled to ≈ 164.7 for the tick circle.
        float radiusBeforeScale = Math.min(contentWidth, contentHeight) / (1 + (float) Math.cos(45 * Math.PI / 180));
        float scaledRadius = 0.9375f * radiusBeforeScale;
        // 重新布局时半径只会缩小
        if (dialRadius != 0) {
            dialRadius = Math.min(scaledRadius, dialRadius);
        } else {
            dialRadius = scaledRadius;
        }
        // The vertical center uses the unscaled radius, so the 6.25% margin above the tick circle
        // holds the long ticks, which are dialRadius/16 long and drawn outward.
        center = new PointF(contentWidth / 2, radiusBeforeScale + getPaddingTop());
        // The arc sits inside the tick circle, clear of the inner tick labels (1.2 label heights)
        // and the stroke, and is capped at 78% of dialRadius. With dialRadius 164.7, label height
        // 20 and stroke 14: min(164.7 − 24 − 14, 128.5) = 126.7.
        float tempRadius = Math.min(dialRadius - tickLabelBounds.height - tickLabelBounds.height * 2 * 0.1f - strokeWidth, 0.78f * dialRadius);
        if (arcRadius != 0) {
            arcRadius = Math.min(tempRadius, arcRadius);
        } else {
            arcRadius = tempRadius;
        }

        // 刻度高度
        longTickLength = dialRadius * 0.0625f;
        shortTickLength = longTickLength / 2.0f;

        // Centered on the origin because onDraw translates the canvas to center first.
        arcBounds = new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    private void drawLabel(Canvas canvas) {
        // Placed about 0.643·arcRadius below the center, between the arc's open ends, and centered
        // with the width measured in layoutDial.
        float y = (float) (Math.cos(50 * Math.PI / 180) * arcRadius);
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(labelColor);
        canvas.drawText(label, -labelBounds.width / 2, y, textPaint);
    }

    private void drawValue(Canvas canvas, float progress) {
        // 0.456 gives 45.6, shown rounded as 46; targets above 1 give numbers above 100 even
        // though the arc stops at full.
        valueText = decimalFormat.format(progress * 100);
        textPaint.setTextSize(valueTextSize);
        textPaint.setColor(valueColor);
        // Text is centered on the width of 88, not of the actual text, with the baseline 0.2 of
        // that height below the center.
        float valueBaseLine = valueBounds.height * 0.2f;
        canvas.drawText(valueText, -valueBounds.width / 2, valueBaseLine, textPaint);

        textPaint.setTextSize(valueTextSize * 0.3f);
        textPaint.setColor(valueColor);

        // The percent sign is drawn at 30% size, 10 px right of the 88 box, on the same baseline.
        canvas.drawText("%", +valueBounds.width / 2 + 10, valueBaseLine, textPaint);
    }


    /**
     * 绘制两侧的值
     *
     * @param type   0 代表左边，TOTAL_TIKE_NUM 代表右边
     * @param label  标签
     */
    private void drawTickLabel(Canvas canvas, int type, String label) throws Throwable {
        if (type != 0 && type != TOTAL_TIKE_NUM) {
            throw new Throwable("drawHorizontalTickLabel: the tickIndex must equal 0 or TOTAL_TIKE_NUM");
        }

        // Both end labels sit on the tick circle 45° below horizontal, level with the dial's open
        // ends; positive y points down.
        float x = -(float) (dialRadius * Math.cos(45 * Math.PI / 180));

        float y = (float) (dialRadius * Math.sin(45 * Math.PI / 180));
        textPaint.setTextSize(tickLabelTextSize);
        textPaint.setColor(tickLabelColor);

        // The right label is shifted left by its own width so it ends at the circle, mirroring the
        // left one, which starts there.
        if (type != 0) {
            x = -x;
            canvas.drawText(label, x - TextMeasureUtil.measureTextWidth(textPaint, label), y, textPaint);
        } else {
            canvas.drawText(label, x, y, textPaint);
        }

    }

    private void drawTicks(Canvas canvas) {
        canvas.save();
        // Rotations are in degrees from straight up. The frame starts at -135° and advances 270/52
        // ≈ 5.19° before each tick, so tick 0 lands at about -129.8° and tick 50 at about 129.8°,
        // one step in from each end.
        canvas.rotate(-135, 0, 0);
        for (int i = 0; i <= TOTAL_TIKE_NUM; i++) {

            canvas.rotate(270f / (TOTAL_TIKE_NUM + 2), 0f, 0f);

            float length = shortTickLength;

            if (i == 0 || i % (TOTAL_TIKE_NUM / TOTAL_LONG_TIKE_NUM) == 0) {
                length = longTickLength;
                // Inner labels go only on long ticks whose index is a multiple of tickStep,
                // skipping the two ends drawn later. With 6 labels and tickStep 10, ticks 10 to 40
                // get labels 1 to 4.
                if (tickStep != 0 && i != 0 && i != TOTAL_TIKE_NUM && i % tickStep == 0) {
                    String tickLabel = tickLabels[i / tickStep].toString();
                    textPaint.setTextSize(tickLabelTextSize);
                    textPaint.setColor(tickLabelColor);
                    // Drawn in the rotated frame, so each label turns with its tick and sits just
                    // inside the tick circle.
                    float y = -dialRadius + tickLabelBounds.height * 1.1f;
                    canvas.drawText(tickLabel, -tickLabelBounds.width / 2, y, textPaint);
                }
            }

            canvas.drawLine(0, -dialRadius - length, 0, -dialRadius, tickPaint);
        }
        // Restores the unrotated frame before the end labels, which are placed by fixed
        // coordinates.
        canvas.restore();
        // With no labels, indexing element 0 throws and the empty catch skips both end labels; a
        // bad type thrown by drawTickLabel is swallowed the same way.
        try {
            drawTickLabel(canvas, 0, tickLabels[0].toString());
            drawTickLabel(canvas, TOTAL_TIKE_NUM, tickLabels[tickLabels.length - 1].toString());
        } catch (Throwable throwable) {
        }
    }

    private void drawArcProgress(Canvas canvas, float progress) {
        arcPaint.setColor(trackColor);
        // Android angles run clockwise from 3 o'clock, so the track starts at 140°, lower left,
        // and sweeps 260° to 40°, 5° short of the dial's ends on each side.
        canvas.drawArc(arcBounds, 135 + 5, 270 - 10, false, arcPaint);
        // Clamped to 1 for drawing only; a zero or negative value leaves just the track.
        if (progress > 1) {
            progress = 1;
        }
        if (progress <= 0) {
            return;
        }

        arcPaint.setColor(progressColor);
        path.reset();
        // The sweep grows with progress: 0.5 sweeps 130° and ends at 270°, straight up.
        path.addArc(arcBounds, 135 + 5, (270 - 10) * progress);
        pathMeasure.setPath(path, false);
        // The position at the full path length is the arc's tip, and the spark bitmap is centered
        // there.
        pathMeasure.getPosTan(pathMeasure.getLength() * 1.0f, position, tangent);
        matrix.reset();
        matrix.postTranslate(position[0] - sparkBitmap.getWidth() / 2, position[1] - sparkBitmap.getHeight() / 2);

        canvas.drawPath(path, arcPaint);
        canvas.drawBitmap(sparkBitmap, matrix, arcPaint);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A view made in code is never inflated, so its dial is laid out on its first draw.
        if (center == null) {
            layoutDial();
        }
        canvas.translate(center.x, center.y);
        // Ticks come first and the spark bitmap last, so the spark is painted over the progress
        // arc's end.
        drawTicks(canvas);
        drawLabel(canvas);
        drawArcProgress(canvas, progress);
        drawValue(canvas, progress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Laying out on the first global layout after inflation means getWidth and getHeight are
        // set; center is then non-null, so onDraw does not lay out again.
        getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutDial();
                        ViewUtils.removeOnGlobalLayoutListener(DashBoardProgressView.this, this);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the update listener from writing progress and invalidating once the view leaves
        // the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void animateProgress(float progress) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Colors and spark are chosen once from the target, not per frame: a target of 0.9 shows
        // the alert look from the first frame, while 0.89 keeps the normal look throughout.
        progressColor = normalColor;
        valueColor = normalColor;
        int bitmapId = R.drawable.ic_common_spark;
        if (progress >= alertThreshold) {
            progressColor = alertColor;
            valueColor = alertColor;
            bitmapId = R.drawable.ic_alert_spark;
        }
        // Decoded again on every call, replacing the spark loaded by loadAttributes.
        sparkBitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
        // Always starts at 0, so a new call restarts the sweep from empty rather than from the
        // shown value; the interpolator held at this moment is the one applied.
        animator = ValueAnimator.ofFloat(0, progress)
                .setDuration(800);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The qualified name is needed because the parameter progress shadows the field.
                DashBoardProgressView.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * This only affects animations started by a later animateProgress call.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }


}
