/*
 * A horizontal slider drawn in code: the tick labels are spaced evenly between half-height
 * margins, and left and right hold the thumbs' tick indices. A touch maps x to the nearest tick
 * and moves the closer thumb through setTick. setTick clamps the tick, keeps a range at least
 * rangeInterval ticks wide, and reports the joined labels to the listener. Setting the mode, the
 * ticks or the interval puts the thumbs back at the ends.
 */
package com.zoho.livechat.android.ui.customviews.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;

/**
 * A slider over a list of tick labels: one thumb (mode 1) or two (mode 2, a range at least
 * rangeInterval ticks wide). Its values are the labels under the thumbs.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        void sbOnChanged(String values);
    }

    public int progressColor = 0xFF90CAF9;
    public int progressDefaultColor = 0xFF0B78E3;
    int mode = 1;
    String[] ticks = new String[0];
    float rangeInterval;
    int indicatorShowMode;
    int indicatorBackgroundColor;
    int dotColor = 0x880B78E3;
    int dotColorLight = 0x88FFFFFF;
    int progressHeight = 8;
    Drawable thumb;
    int left;
    int right;
    /**
     * The thumb being dragged: 0 for left, 1 for right, -1 for none.
     */
    int dragging = -1;
    OnRangeChangeListener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        place();
    }

    public void setTickMarkTextArray(String[] ticks) {
        this.ticks = ticks;
        place();
    }

    public void setRangeInterval(float interval) {
        rangeInterval = interval;
        place();
    }

    public void setIndicatorShowMode(int mode) {
        indicatorShowMode = mode;
    }

    public void setIndicatorBackgroundColor(int color) {
        indicatorBackgroundColor = color;
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setDotColorLight(int color) {
        dotColorLight = color;
        invalidate();
    }

    public void setProgressHeight(int height) {
        progressHeight = height;
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumb = drawable;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void setOnRangeChangeListener(OnRangeChangeListener l) {
        listener = l;
    }

    /** Thumbs at the ends: the first tick, and the last for a range. */
    void place() {
        left = 0;
        // right is 0 when there are no ticks or only one, so both thumbs sit on the first tick.
        right = Math.max(0, ticks.length - 1);
        invalidate();
    }

    /** The labels under the thumbs: one for a slider, two for a range. */
    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        // With no ticks the list is empty, for example before setTickMarkTextArray is called.
        if (ticks.length == 0) return values;
        values.add(ticks[left]);
        if (mode == 2) values.add(ticks[right]);
        return values;
    }

    /** Moves a thumb to a tick, keeping a range's thumbs rangeInterval ticks apart. */
    public void setTick(int thumbIndex, int tick) {
        tick = Math.max(0, Math.min(ticks.length - 1, tick));
        int gap = (int) Math.max(rangeInterval, 0);
        // In range mode the left thumb stops rangeInterval ticks before the right one; for
        // example, with 5 ticks, an interval of 1 and right at 4, moving left to 4 leaves it at 3.
        // The right thumb likewise stays at least that far past the left.
        if (thumbIndex == 0) left = mode == 2 ? Math.min(tick, right - gap) : tick;
        else right = Math.max(tick, left + gap);
        // The listener gets the labels joined with ' - ', such as '10 - 20' for a range or just
        // '10' for a single thumb.
        if (listener != null) listener.sbOnChanged(TextUtils.join(" - ", getValues()));
        invalidate();
    }

    float xOf(int tick) {
        float pad = getHeight() / 2f;
        // Half the height is kept free at each end so the thumbs fit; for example, at 300 wide and
        // 32 high with 5 ticks, tick 2 sits at 16 + 268 * 2 / 4 = 150.
        return ticks.length <= 1 ? pad : pad + (getWidth() - 2 * pad) * tick / (ticks.length - 1);
    }

    int tickAt(float x) {
        float pad = getHeight() / 2f;
        // The inverse of xOf, rounded to the nearest tick; it is not clamped here, because setTick
        // does that.
        return ticks.length <= 1 ? 0 : Math.round((x - pad) / (getWidth() - 2 * pad) * (ticks.length - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tick = tickAt(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch-down the nearer thumb is picked; a tie, or slider mode, takes the left one.
            dragging = mode == 2 && Math.abs(tick - right) < Math.abs(tick - left) ? 1 : 0;
        }
        if (dragging >= 0) setTick(dragging, tick);
        // Cleared only after this last move, so the up and cancel events still place the thumb.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) dragging = -1;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32 dp tall unless the parent's height spec says otherwise.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(progressHeight);
        paint.setColor(progressColor);
        canvas.drawLine(xOf(0), cy, xOf(Math.max(0, ticks.length - 1)), cy, paint);
        paint.setColor(progressDefaultColor);
        // The selected part runs between the thumbs for a range, or from the start up to the thumb
        // for a single slider.
        canvas.drawLine(mode == 2 ? xOf(left) : xOf(0), cy, mode == 2 ? xOf(right) : xOf(left), cy, paint);
        for (int i = 0; i < ticks.length; i++) {
            // In range mode the dots from left to right are drawn light; in slider mode only the
            // dot under the thumb is.
            paint.setColor(i >= left && (mode == 1 ? i <= left : i <= right) ? dotColorLight : dotColor);
            canvas.drawCircle(xOf(i), cy, progressHeight / 2f, paint);
        }
        // The thumb radius is 60% of half the height; the thumb drawable is used when set,
        // otherwise a filled circle is drawn.
        int r = (int) (cy * 0.6f);
        for (int t : mode == 2 ? new int[]{left, right} : new int[]{left}) {
            int x = (int) xOf(t);
            if (thumb != null) {
                thumb.setBounds(x - r, (int) cy - r, x + r, (int) cy + r);
                thumb.draw(canvas);
            } else {
                paint.setColor(progressDefaultColor);
                canvas.drawCircle(x, cy, r, paint);
            }
        }
    }
}
