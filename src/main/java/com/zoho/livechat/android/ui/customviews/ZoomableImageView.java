/*
 * A pinch scales the image matrix between 1x and 4x about the fingers' focus point, and resetZoom
 * clears the matrix back to no scaling.
 */
package com.zoho.livechat.android.ui.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

/** An image that a pinch zooms (when zoomEnabled) and a reset fits back into the view. */
public class ZoomableImageView extends AppCompatImageView {

    public boolean zoomEnabled = true;
    final Matrix matrix = new Matrix();
    float scale = 1f;
    final ScaleGestureDetector detector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The new scale is clamped to 1..4 and the matrix is scaled by its ratio to the
                // current scale; for example, at 3x a factor of 2 gives 4x, so the matrix scales
                // by 4/3.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Back to the unzoomed picture. */
    public void resetZoom() {
        scale = 1f;
        matrix.reset();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) return super.onTouchEvent(event);
        detector.onTouchEvent(event);
        // Consumes every event while zoom is on, so the view's own click handling doesn't run.
        return true;
    }
}
