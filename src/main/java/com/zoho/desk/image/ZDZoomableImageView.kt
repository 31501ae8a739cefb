/*
 * Zooms the view with pinch gestures: each scale step multiplies a running factor that is applied
 * to scaleX and scaleY, and touches outside a pinch go to the parent class's handling.
 */
package com.zoho.desk.image

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/** An image that the user zooms with two fingers (between its own size and four times it). */
internal class ZDZoomableImageView(context: Context) : ZDRadialImageView(context, null) {

    private var zoom = 1f
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamped to 1..4, so 3.5 × 1.5 = 5.25 stays at 4, and the view never shrinks below
            // its own size.
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, 4f)
            scaleX = zoom
            scaleY = zoom
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return detector.isInProgress || super.onTouchEvent(event)
    }
}
