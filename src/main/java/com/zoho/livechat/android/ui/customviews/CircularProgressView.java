/*
 * Draws a stroked ring arc. In progress mode the arc runs clockwise from the top in proportion to
 * progress over maxProgress. In indeterminate mode it is a quarter arc whose start a repeating
 * ValueAnimator turns once a second. The animator lives only while the view is indeterminate and
 * attached: detaching cancels it and attaching starts it again.
 */
package com.zoho.livechat.android.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring showing progress out of a maximum, or a turning arc while the amount is unknown. */
public class CircularProgressView extends View {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF bounds = new RectF();
    float maxProgress = 100;
    float progress;
    public boolean indeterminate;
    float startAngle;
    ValueAnimator spin;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF0B78E3);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setMaxProgress(float max) {
        maxProgress = max;
        invalidate();
    }

    public void setProgress(int value) {
        progress = value;
        invalidate();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean on) {
        indeterminate = on;
        // A second call while the arc is already spinning starts no new animator.
        if (on && spin == null) {
            spin = ValueAnimator.ofFloat(0, 360);
            spin.setDuration(1000);
            spin.setRepeatCount(ValueAnimator.INFINITE);
            spin.addUpdateListener(a -> {
                startAngle = (float) a.getAnimatedValue();
                invalidate();
            });
            spin.start();
        } else if (!on) {
            stopIndeterminate();
        }
        invalidate();
    }

    /** Stops the turning arc. */
    public void stopIndeterminate() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
        // Resets the arc to the top for the next spin.
        startAngle = 0;
    }

    public void resetAnimation() {
        stopIndeterminate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching dropped the animator, so a view still marked indeterminate starts it again
        // here.
        if (indeterminate) {
            setIndeterminate(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopIndeterminate();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke width so the stroke's outer half isn't clipped at the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle - 90, 90, false, paint);
        } else {
            // Progress above the maximum is capped; for example, 25 of 100 sweeps 90 degrees, and
            // 150 of 100 sweeps a full circle.
            canvas.drawArc(bounds, -90, 360 * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
