/*
 * Draws a hue wheel with two horizontal sliders under it, one for warmth and one for brightness,
 * and turns touches on them into listener callbacks. init converts dp sizes to pixels and builds
 * the paints and icon bitmaps once. onSizeChanged derives all the geometry from the view size:
 * wheel centre and radius, track ends, touch bands, gradients and icon rectangles. onDraw and
 * onTouchEvent only read that geometry. The colour lives in the shared hsv array, which setColor,
 * setWarmthAndBrightness and wheel or brightness drags write. ACTION_DOWN picks a DragTarget, and
 * later MOVE and UP events for that target move its thumb and call OnColorChangeListener.
 */
package com.jalbebex.citilux.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalbebex.citilux.R;

import app.alarm.model.ColorPalette;

/**
 * Geometry fields are zero or null until onSizeChanged has run, so drawing and touch handling
 * depend on the view having been laid out first.
 */
public class RoundWheelColorView extends View {

    /**
     * Each drag source fills the arguments its own way. Wheel drags pass the HSV colour, warmth 0,
     * warmthDrag false, brightnessDrag false and hsv[2]. Brightness drags pass the HSV colour,
     * warmth 0, warmthDrag false, brightnessDrag true and the raw slider fraction. Warmth drags
     * pass ColorPalette.BLACK, warmth 0..255, warmthDrag true, brightnessDrag false and the slider
     * fraction.
     */
    public interface OnColorChangeListener{
        /**
         * 颜色改变回调
         * @param color 颜色
         * @param warmth 暖色光
         */
        void onColorChanged(int color, int warmth, boolean warmthDrag, boolean brightnessDrag, float brightness);
    }

    /**
     * Called on ACTION_DOWN when the press lands within innerRadius of the wheel centre. That same
     * press still sets dragTarget to WHEEL.
     */
    public interface OnLayoutButtonClickListener{
        /**
         * 中心点击事件
         */
        void onClick();
    }

    /** 当前拖动目标 */
    public DragTarget dragTarget = DragTarget.NONE;
    /**
     * Set on every ACTION_DOWN and kept until the next one. NONE holds only before the first
     * press, and onTouchEvent ignores moves while it is NONE.
     */
    public enum DragTarget {
        NONE, WHEEL, WARMTH, BRIGHTNESS
    }

    /**
     * A SweepGradient runs clockwise from three o'clock, so these stops run in reverse hue order.
     * That lets a thumb placed counterclockwise at angle hue sit over that hue's colour. The first
     * and last stops are equal, so the seam at three o'clock does not show.
     */
    public static final int[] sweepColors = new int[] { 0xFFFF0000, 0xFFFF00FF,
            0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

    /** 颜色环画笔 */
    public Paint wheelPaint;

    /** 颜色滑块画笔 */
    public Paint knobPaint;

    /** 颜色滑块阴影画笔 */
    public Paint shadowPaint;

    public Paint dividerPaint;
    public Paint warmthThumbPaint, brightnessThumbPaint;
    public Paint bitmapPaint;

    /**
     * Decoded once in init. paletteRegulatorBitmap is replaced in onSizeChanged by a copy scaled
     * to the inner circle.
     */
    public Bitmap coldToneBitmap;
    public Bitmap warmToneBitmap;
    public Bitmap lowLightBitmap;
    public Bitmap highLightBitmap;
    public Bitmap paletteRegulatorBitmap;

    /**
     * Each source rectangle covers its whole bitmap. These are rebuilt in onSizeChanged, so
     * paletteRegulatorSrc matches the scaled bitmap.
     */
    public Rect coldToneSrc;
    public Rect warmToneSrc;
    public Rect lowLightSrc;
    public Rect highLightSrc;
    public Rect paletteRegulatorSrc;
    public Rect paletteRegulatorDst;

    /** 颜色滑块半径 */
    public int thumbRadius = 7;

    /** 颜色环内圆半径 */
    public int innerRadius;

    /** 颜色环与内圆的边距 */
    public int wheelMargin = 15;

    /**
     * Given in dp and scaled to pixels in init. The grey slider knob uses this radius, and its
     * dark centre dot uses 0.4 of it.
     */
    public float sliderThumbRadius = 12.0f;

    /** 颜色环宽度 */
    public int wheelStrokeWidth = 55;

    /** 暖色滑块与亮度滑块的间距 */
    public int sliderGap = 55;

    /** 暖色滑块高度 */
    public float sliderHeight = 16.0f;

    /** 暖色滑块与颜色环之间的距离 */
    public float sliderOffset = 60f;

    /** 滑块轨道宽度 */
    public float trackStrokeWidth = 10.0f;

    /** 颜色环绘制区域 */
    public RectF wheelBounds;

    /** 滑块起始位置 */
    public int trackStart;

    /** 滑块终止位置 */
    public int trackEnd;

    /**
     * Vertical band in which an ACTION_DOWN selects the warmth slider. onTouchEvent widens it by
     * another 10 pixels on each side.
     */
    public int warmthTouchTop, warmthTouchBottom;

    /**
     * The warmth band shifted down by sliderGap. It is tested before the warmth band, so where the
     * two overlap, brightness wins.
     */
    public int brightnessTouchTop, brightnessTouchBottom;

    /** 颜色环半径 */
    public int wheelRadius;

    /** 暖色滑块渐变 */
    public LinearGradient temperatureGradient;

    /** 颜色滑块位置 */
    public Point wheelThumb;

    /**
     * Icon rectangles set in onSizeChanged. Each is a square 1.5 × sliderHeight on a side,
     * vertically centred on the top edge of its track.
     */
    public RectF coldToneDst;
    public RectF warmToneDst;
    public RectF lowLightDst;
    public RectF highLightDst;

    /** 颜色环圆心坐标 */
    public Point wheelCenter;

    /**
     * 滑块轨道底层画笔
     */
    public Paint thickTrackPaint;

    /**
     * 暖色渐变画笔
     */
    public Paint temperatureTrackPaint;

    /**
     * 亮度渐变画笔
     */
    public Paint brightnessTrackPaint;

    /** 亮度滑块位置 */
    public Point brightnessThumb;

    /** 暖色控制滑块位置 */
    public Point warmthThumb;

    /**
     * 暖色控制滑块滑动区域矩形
     */
    public RectF warmthTrackBounds;

    /**
     * 亮度滑块滑动区域矩形
     */
    public RectF brightnessTrackBounds;

    /**
     * Value last reported by a brightness drag. A drag that lands on the same value skips the
     * callback.
     */
    public float lastBrightness;

    /**
     * Either listener may be null. Then brightness and warmth drags move their thumb without
     * updating hsv or warmth.
     */
    public OnColorChangeListener colorListener;
    public OnLayoutButtonClickListener layoutListener;

    /** 混合后的颜色 */
    public int lastColor;

    /** 颜色HSV */
    public float[] hsv = { 0.f, 1.f, 1.f };

    /**
     * Warmth last reported to the listener by a warmth drag.
     */
    public int lastWarmth;

    /** 暖色值 */
    public int warmth = 0xFF;

    /**
     * 判断颜色滑块位置是否需要更新
     */
    public boolean hueDirty = true;

    /**
     * Inflation constructor. init runs here once, so the dp-to-pixel scaling is applied exactly
     * once per instance.
     */
    public RoundWheelColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Multiplies the dp-valued fields in place, so a second call would scale them again. On int
     * fields, *= truncates the product: for example, 55 × 2.625 gives 144.
     */
    public final void init() {
        setFocusable(true);
        setWillNotDraw(false);

        float densityScale = getContext().getResources().getDisplayMetrics().density;
        wheelStrokeWidth *= densityScale;
        wheelMargin *= densityScale;
        sliderGap *= densityScale;
        thumbRadius *= densityScale;
        sliderOffset *= densityScale;

        wheelPaint = new Paint();
        wheelPaint.setStyle(Style.STROKE);
        wheelPaint.setStrokeCap(Cap.ROUND);
        wheelPaint.setStrokeWidth(wheelStrokeWidth);
        wheelPaint.setAntiAlias(true);

        wheelBounds = new RectF();

        float strokeWidth = 3.0f * densityScale;

        // 颜色滑块位置
        wheelThumb = new Point();

        // 初始化滑块画笔
        knobPaint = new Paint();
        knobPaint.setStyle(Style.FILL);
        knobPaint.setStrokeWidth(strokeWidth);
        knobPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        knobPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Style.FILL);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setColor(0xFF000000);
        shadowPaint.setAntiAlias(true);

        warmthThumbPaint = new Paint();
        warmthThumbPaint.setStyle(Style.FILL);
        warmthThumbPaint.setAntiAlias(true);
        warmthThumbPaint.setColor(Color.parseColor("#E7E7E8"));

        brightnessThumbPaint = new Paint();
        brightnessThumbPaint.setStyle(Style.FILL);
        brightnessThumbPaint.setAntiAlias(true);
        brightnessThumbPaint.setColor(Color.parseColor("#E7E7E8"));

        // These float sizes are scaled before the track paints below read trackStrokeWidth.
        sliderHeight *= densityScale;
        trackStrokeWidth *= densityScale;
        sliderThumbRadius *= densityScale;
        // 暖色滑块画笔
        temperatureTrackPaint = new Paint();
        temperatureTrackPaint.setAntiAlias(true);
        temperatureTrackPaint.setStrokeWidth(trackStrokeWidth);
        temperatureTrackPaint.setStyle(Style.STROKE);
        temperatureTrackPaint.setStrokeCap(Cap.ROUND);

        thickTrackPaint = new Paint();
        thickTrackPaint.setAntiAlias(true);
        // No colour is set, so Paint's default black shows. At 12 dp under the 10 dp gradient
        // strokes, it leaves a 1 dp dark edge around each track.
        thickTrackPaint.setStrokeWidth(12f * densityScale);
        thickTrackPaint.setStyle(Style.STROKE);
        thickTrackPaint.setStrokeCap(Cap.ROUND);

        // 亮度滑块画笔
        brightnessTrackPaint = new Paint();
        brightnessTrackPaint.setStyle(Style.STROKE);
        brightnessTrackPaint.setStrokeCap(Cap.ROUND);
        brightnessTrackPaint.setStrokeWidth(trackStrokeWidth);
        brightnessTrackPaint.setAntiAlias(true);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(getResources().getColor(R.color.slider_divider));
        dividerPaint.setStrokeWidth(2f * densityScale);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeCap(Paint.Cap.SQUARE);

        warmthTrackBounds = new RectF();
        brightnessTrackBounds = new RectF();
        warmthThumb = new Point();
        wheelCenter = new Point();
        brightnessThumb = new Point();

        coldToneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cold_tone);
        warmToneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warm_tone);
        lowLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.low_light);
        highLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.high_light);
        // Decoded at natural size here and replaced in onSizeChanged once innerRadius is known.
        paletteRegulatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.palette_regulator);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // Filtering smooths the icons, whose bitmaps are scaled into their destination rectangles
        // at draw time.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    /**
     * Maps warmth 0..255 and brightness 0..1 onto the track span. With trackStart 162 and trackEnd
     * 918, warmth 128 puts the thumb at 162 + 379 = 541 and brightness 0.5 at 540. The parameter
     * shadows the warmth field, so only the thumb moves. Before layout both track ends are 0, and
     * onSizeChanged later resets the thumbs.
     */
    public void setWarmthAndBrightness(int warmth, float brightness) {
        hsv[2] = brightness;
        warmthThumb.x =
                (int) (warmth / 255f * (trackEnd - trackStart)) + trackStart;
        brightnessThumb.x =
                trackStart + (int) ((trackEnd - trackStart) * hsv[2]);
        // Makes the next onDraw recompute wheelThumb from hsv[0].
        hueDirty = false;
        lastBrightness = brightness;
        invalidate();
    }

    /**
     * Copies hue, saturation and value into hsv, moves only the brightness thumb, and returns the
     * value component so the caller can keep brightness in step.
     */
    public float setColor(int color) {
        float[] _hsv = { 0.f, 1.f, 1.f };
        Color.colorToHSV(color, _hsv);

        hsv[0] = _hsv[0];
        hsv[1] = _hsv[1];
        hsv[2] = _hsv[2];

        brightnessThumb.x = (int) (trackStart + (_hsv[2] * (trackEnd - trackStart)));
        hueDirty = false;
        invalidate();
        return _hsv[2];
    }

    /**
     * Reflects the last hue, saturation and value. Warmth drags do not change hsv, so they leave
     * this unchanged.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Paints back to front: ring, wheel thumb, both tracks with their dark underlay, slider knobs
     * and their centre dots, then the icons.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A full circle stroked along wheelRadius, so the ring is wheelStrokeWidth wide around
        // that radius.
        canvas.drawArc(wheelBounds, 0, -360, false, wheelPaint);

        final float hueInRadians = (float) Math.toRadians(hsv[0]);
        // Recomputes the thumb only after setColor or setWarmthAndBrightness. The angle is
        // measured counterclockwise from the right, so hue 90 places the thumb straight above the
        // centre.
        if (!hueDirty) {
            wheelThumb.x =
                    (int) (Math.cos(hueInRadians) * 1f * wheelRadius)
                            + wheelCenter.x;
            wheelThumb.y =
                    (int) (Math.sin(hueInRadians) * 1f * wheelRadius) * -1
                            + wheelCenter.y;
            hueDirty = true;
        }

        // A black disc 1.3 times the knob radius drawn first, so a dark rim shows around the white
        // knob.
        canvas.drawCircle(wheelThumb.x, wheelThumb.y, thumbRadius * 1.3f,
                shadowPaint);
        canvas.drawCircle(wheelThumb.x, wheelThumb.y, thumbRadius, knobPaint);

        // The warmth track lies sliderOffset below the bottom of the ring. The same y is used for
        // warmthThumb and warmthTrackBounds.top.
        canvas.drawLine(trackStart, wheelCenter.y + wheelRadius + sliderOffset,
                trackEnd, wheelCenter.y + wheelRadius + sliderOffset,
                thickTrackPaint);

        canvas.drawLine(trackStart, wheelCenter.y + wheelRadius + sliderOffset,
                trackEnd, wheelCenter.y + wheelRadius + sliderOffset,
                temperatureTrackPaint);

        // The brightness track lies a further sliderGap lower.
        canvas.drawLine(trackStart,
                wheelCenter.y + wheelRadius + sliderOffset + sliderGap,
                trackEnd,
                wheelCenter.y + wheelRadius + sliderOffset + sliderGap,
                thickTrackPaint);

        canvas.drawLine(trackStart,
                wheelCenter.y + wheelRadius + sliderOffset + sliderGap,
                trackEnd,
                wheelCenter.y + wheelRadius + sliderOffset + sliderGap,
                brightnessTrackPaint);


        canvas.drawCircle(warmthThumb.x, warmthThumb.y, sliderThumbRadius,
                warmthThumbPaint);

        canvas.drawCircle(brightnessThumb.x, brightnessThumb.y, sliderThumbRadius,
                brightnessThumbPaint);

        // Dark centre dots drawn over the grey knobs.
        canvas.drawCircle(warmthThumb.x, warmthThumb.y, sliderThumbRadius * 0.4f,
                shadowPaint);

        canvas.drawCircle(brightnessThumb.x, brightnessThumb.y, sliderThumbRadius * 0.4f,
                shadowPaint);

        // Drawn after the ring, so the palette image fills the inner circle, whose size it was
        // scaled to.
        canvas.drawBitmap(paletteRegulatorBitmap, paletteRegulatorSrc, paletteRegulatorDst, bitmapPaint);
        canvas.drawBitmap(coldToneBitmap, coldToneSrc, coldToneDst, bitmapPaint);
        canvas.drawBitmap(warmToneBitmap, warmToneSrc, warmToneDst, bitmapPaint);
        canvas.drawBitmap(lowLightBitmap, lowLightSrc, lowLightDst, bitmapPaint);
        canvas.drawBitmap(highLightBitmap, highLightSrc, highLightDst, bitmapPaint);
    }

    /**
     * super.onMeasure sets a default size first. The branches below only override it, so any other
     * mode combination keeps that default.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int finalWidth, finalHeight;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With both sides AT_MOST, the view is a square of the smaller limit: 1080 by 1500 gives
        // 1080 by 1080.
        if (widthMode == MeasureSpec.AT_MOST
                && heightMode == MeasureSpec.AT_MOST) {
            int d = Math.min(widthSize, heightSize);
            finalWidth = finalHeight = d;
            setMeasuredDimension(finalWidth, finalHeight);
        } else if (widthMode != MeasureSpec.AT_MOST
                && heightMode == MeasureSpec.AT_MOST) {
            finalWidth = widthSize - getPaddingLeft() - getPaddingRight();
            heightSize = finalWidth;
            setMeasuredDimension(finalWidth, heightSize);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The centre sits at three eighths of each dimension, not at the middle. For w = h = 1080
        // it is (405, 405).
        wheelCenter.x = w / 2 - w / 8;
        wheelCenter.y = h / 2 - h / 8;

        // A quarter of the smaller side: 270 for 1080.
        wheelRadius = (int) (Math.min(w, h) * 0.5 / 2);
        wheelBounds.set(wheelCenter.x - wheelRadius, wheelCenter.y
                - wheelRadius, wheelCenter.x + wheelRadius, wheelCenter.y
                + wheelRadius);

        // Radius of the clear disc inside the ring. With density 3 (stroke 165, margin 45), it is
        // 270 − 82 − 45 = 143.
        innerRadius = wheelRadius - wheelStrokeWidth / 2 - wheelMargin;

        // A square of side 2 × innerRadius centred on the wheel, the same size as the scaled
        // palette bitmap.
        paletteRegulatorDst = new Rect(wheelCenter.x - innerRadius, wheelCenter.y - innerRadius,
                                        wheelCenter.x + innerRadius, wheelCenter.y + innerRadius);

        final SweepGradient wheelGradiant = new SweepGradient(
                wheelCenter.x, wheelCenter.y, sweepColors, null);

        wheelPaint.setShader(wheelGradiant);
        // Default thumb at hue 0 on the right of the ring. onDraw replaces it if hueDirty is
        // false.
        wheelThumb.set(wheelCenter.x + wheelRadius, wheelCenter.y);

        /*
         * The warmth slider
         * */
        trackStart = (int) (0.15f * w);
        trackEnd = (int) (0.85f * w);

        // Extra touch margin above and below the track: half the difference between the knob
        // diameter and the track height. It is negative when sliderHeight is the larger of the
        // two.
        int trackHeight = (int) ((thumbRadius * 2 - sliderHeight) / 2);
        warmthTouchTop = (int) (wheelCenter.y + wheelRadius + sliderOffset - trackHeight);
        warmthTouchBottom = (int) (wheelCenter.y + wheelRadius + sliderOffset + sliderHeight + trackHeight);
        brightnessTouchTop = warmthTouchTop + sliderGap;
        brightnessTouchBottom = warmthTouchBottom + sliderGap;

        // Resets both thumbs, so positions set before this call are lost. The warmth thumb starts
        // at the right end.
        warmthThumb.set(trackEnd, (int) (wheelCenter.y + sliderOffset + wheelRadius));
        brightnessThumb.set(trackStart, (int) (wheelCenter.y + sliderOffset + wheelRadius + sliderGap));

        // The bounds have the same horizontal span as trackStart..trackEnd, so fractions taken
        // from them equal fractions of the track.
        warmthTrackBounds.set(trackStart, wheelCenter.y + wheelRadius + sliderOffset,
                trackEnd, wheelCenter.y + wheelRadius + sliderOffset + sliderHeight);
        brightnessTrackBounds.set(trackStart, wheelCenter.y + wheelRadius + sliderOffset + sliderGap,
                trackEnd, wheelCenter.y + wheelRadius + sliderOffset + sliderHeight + sliderGap);

        // 暖色滑块渐变色
        temperatureGradient = new LinearGradient(warmthTrackBounds.left, warmthTrackBounds.top,
                                        warmthTrackBounds.right, warmthTrackBounds.bottom, new int[]{ Color.parseColor("#63B8FF"),
                                        Color.WHITE, 0xFFFFFF00 }, null, Shader.TileMode.CLAMP);
        temperatureTrackPaint.setShader(temperatureGradient);

        // Grey at the low end to white at the high end, spanning the brightness track.
        LinearGradient brightnessGradient = new LinearGradient(trackStart,
                wheelCenter.y + wheelRadius + sliderOffset + sliderGap,
                trackEnd,
                wheelCenter.y + wheelRadius + sliderOffset + sliderHeight + sliderGap,
                new int[]{ 0xFF888888, Color.WHITE }, null, Shader.TileMode.CLAMP);
        brightnessTrackPaint.setShader(brightnessGradient);
        // Keeps the y set above but moves the brightness knob to the right end, matching full
        // brightness.
        brightnessThumb.x = trackEnd;

        // innerRadius must be positive here, because Bitmap.createScaledBitmap rejects a zero or
        // negative size.
        // Scaled from the decoded image each time, so a second size change does not scale a copy.
        paletteRegulatorBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.palette_regulator), innerRadius * 2, innerRadius * 2, true);
        // Created after scaling, so paletteRegulatorSrc covers the scaled bitmap exactly.
        coldToneSrc = new Rect(0, 0, coldToneBitmap.getWidth(), coldToneBitmap.getHeight());
        warmToneSrc = new Rect(0, 0, warmToneBitmap.getWidth(), warmToneBitmap.getHeight());
        lowLightSrc = new Rect(0, 0, lowLightBitmap.getWidth(), lowLightBitmap.getHeight());
        highLightSrc = new Rect(0, 0, highLightBitmap.getWidth(), highLightBitmap.getHeight());
        paletteRegulatorSrc = new Rect(0, 0, paletteRegulatorBitmap.getWidth(), paletteRegulatorBitmap.getHeight());

        // With sliderHeight 48, each icon is 72 pixels square, from 36 above to 36 below the track
        // top. Cold and low-light icons sit at 2.5% of the width, warm and high-light icons at
        // 90%.
        coldToneDst = new RectF(w * 0.025f, warmthTrackBounds.top - sliderHeight * 3 / 4, w * 0.025f + sliderHeight * 3 / 2, warmthTrackBounds.top + sliderHeight * 3 / 4);
        warmToneDst = new RectF(w * 0.9f, warmthTrackBounds.top - sliderHeight * 3 / 4, w * 0.9f + sliderHeight * 3 / 2, warmthTrackBounds.top + sliderHeight * 3 / 4);
        lowLightDst = new RectF(w * 0.025f, brightnessTrackBounds.top - sliderHeight * 3 / 4, w * 0.025f + sliderHeight * 3 / 2, brightnessTrackBounds.top + sliderHeight * 3 / 4);
        highLightDst = new RectF(w * 0.9f, brightnessTrackBounds.top - sliderHeight * 3 / 4, w * 0.9f + sliderHeight * 3 / 2, brightnessTrackBounds.top + sliderHeight * 3 / 4);
    }

    /**
     * Returns true for every event, so the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pixels added on each side of the slider touch bands when ACTION_DOWN picks a target.
        int cancelHeight = 10;

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                // Distance from the wheel centre, used only to detect a tap on the inner disc.
                double limit = Math.sqrt((y - wheelCenter.y) * (y - wheelCenter.y) + (x - wheelCenter.x) * (x - wheelCenter.x));

                if (limit <= innerRadius) {
                    if (layoutListener != null) {
                        layoutListener.onClick();
                    }
                }

                // A press outside both slider bands, including one on the inner disc, selects
                // WHEEL. The later WHEEL branch then ignores points outside the ring.
                if (x > 0 && y > (brightnessTouchTop - cancelHeight) && x < getWidth() && y < (brightnessTouchBottom + cancelHeight)) {
                    dragTarget = DragTarget.BRIGHTNESS;
                } else if (x > 0 && y > (warmthTouchTop - cancelHeight) && x < getWidth() && y < (warmthTouchBottom + cancelHeight)) {
                    dragTarget = DragTarget.WARMTH;
                } else{
                    dragTarget = DragTarget.WHEEL;
                }
                break;

            // UP is handled like MOVE, so the release position is applied and reported too.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                switch (dragTarget) {
                    case BRIGHTNESS:
                        // Clamped to the track, so the thumb and the fraction stay within range.
                        x = x < trackStart ? trackStart : x;
                        x = x > trackEnd ? trackEnd : x;

                        brightnessThumb.x = x;

                        // A brightness change clears warmth, and the callback reports 0.
                        warmth = 0;

                        if (colorListener != null) {
                            // The value is the fraction along the track, floored at 0.05 and
                            // snapped to 1 above 0.95. A touch 10% along gives 0.1, one 97% along
                            // gives 1.
                            hsv[2] = (x - warmthTrackBounds.left) / (warmthTrackBounds.right - warmthTrackBounds.left);
                            hsv[2] = hsv[2] < 0.05f ? 0.05f : hsv[2];
                            hsv[2] = hsv[2] > 0.95f ? 1f : hsv[2];

                            final int color = Color.HSVToColor(hsv);
                            // When the snapped value has not changed, only a redraw is posted and
                            // no callback is made.
                            if (lastBrightness == hsv[2]) {
                                postInvalidate();
                                return true;
                            }

                            lastColor = color;
                            // The last argument is the unclamped fraction, not the floored and
                            // snapped hsv[2].
                            colorListener.onColorChanged(color,
                                    warmth, false, true,
                                    (x - warmthTrackBounds.left) / (warmthTrackBounds.right - warmthTrackBounds.left));

                            lastBrightness = hsv[2];
                        }
                        break;

                    case WHEEL:
                        // From here on, x and y are offsets from the centre, with y growing
                        // downwards.
                        x = x - wheelCenter.x;
                        y = y - wheelCenter.y;
                        limit = Math.sqrt(y * y + x * x);

                        // Only touches within half a stroke width of wheelRadius, on the ring
                        // itself, change the hue. Others end the event without a redraw.
                        if (limit < wheelRadius + wheelStrokeWidth / 2 && limit > wheelRadius - wheelStrokeWidth / 2) {

                            // Above the centre, atan2(-y, x) gives 0..180 degrees counterclockwise
                            // from the right. A touch straight to the left gives 180.
                            if (y <= 0) {
                                hsv[0] = (float) Math.toDegrees(Math.atan2(-y, x));
                                wheelThumb.y = wheelCenter.y
                                        - (int) (Math.sin(Math.atan2(-y, x))
                                        * (innerRadius + wheelStrokeWidth - wheelMargin));
                            } else {
                                // Below the centre, atan2(y, -x) + 180 gives 180..360. A touch
                                // straight below, at x = 0, gives 90 + 180 = 270.
                                hsv[0] = (float) (Math.toDegrees(Math.atan2(y, -x)) + 180);
                                wheelThumb.y = wheelCenter.y
                                        + (int) (Math.sin(Math.atan2(y, -x))
                                        * (innerRadius + wheelStrokeWidth - wheelMargin));
                            }

                            if (x <= 0) {
                                wheelThumb.x = wheelCenter.x
                                        - (int) (Math.cos(Math.atan2(y, -x))
                                        * (innerRadius + wheelStrokeWidth - wheelMargin));
                            } else {
                                wheelThumb.x = wheelCenter.x
                                        + (int) (Math.cos(Math.atan2(-y, x))
                                        * (innerRadius + wheelStrokeWidth - wheelMargin));
                            }

                            // A wheel change clears warmth, as a brightness change does.
                            warmth = 0;

                            hsv[1] = (float) (limit / wheelStrokeWidth);
                            // A zero value would give black whatever the hue, so it is raised to
                            // 0.05, the brightness slider's floor.
                            if (hsv[2] == 0) {
                                hsv[2] = 0.05f;
                            }
                            if (colorListener != null) {
                                final int color = Color.HSVToColor(hsv);
                                lastColor = color;
                                colorListener.onColorChanged(color,
                                        warmth, false, false, hsv[2]);
                            }
                        } else {
                            return true;
                        }
                        break;


                    case WARMTH:
                        x = x < trackStart ? trackStart : x;
                        x = x > trackEnd ? trackEnd : x;

                        warmthThumb.x = x;
                        if (colorListener != null) {
                            // The fraction along the track scaled to 0..255 and truncated. Halfway
                            // gives 127, and 95% gives 242, which the next step turns into 255.
                            warmth = (int) ((x - trackStart) / ((trackEnd - trackStart) * 1.0f) * 255);

                            // 暖色取值大于240时按255处理
                            if (warmth > 240) {
                                // Values above 240 snap to full warmth, so the top end of the
                                // track reaches 255.
                                warmth = 255;
                            }

                            lastWarmth = warmth;
                            // Warmth changes report black as the colour, and warmthDrag true marks
                            // them as warmth updates.
                            lastColor = ColorPalette.BLACK;
                            colorListener.onColorChanged(lastColor,
                                    warmth, true, false,
                                    (x - warmthTrackBounds.left) / (warmthTrackBounds.right - warmthTrackBounds.left));

                        }
                        break;

                    // NONE: no target was chosen, so the event is consumed without a redraw.
                    default:
                        return true;

                }

                // Redraws with the new thumb position even when no listener is set.
                postInvalidate();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Replaces any earlier listener. Passing null stops colour callbacks.
     */
    public void setColorChangeListener(OnColorChangeListener listener){
        colorListener = listener;
    }

    /**
     * Replaces any earlier inner-disc click listener. Passing null stops those calls.
     */
    public void setShowSliderLayoutButtonClickListener(OnLayoutButtonClickListener listener){
        layoutListener = listener;
    }
}
