/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, then draws the
 * image inside it.
 */
package com.zoho.desk.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class ZDRadialImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    /**
     * A null, zero or negative value leaves the corners square; a new value shows at the next
     * redraw, because the setter does not invalidate.
     */
    var radius: Float? = null

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        radius?.takeIf { it > 0 }?.let {

            path.addRoundRect(
                RectF(0F, 0F, width.toFloat(), height.toFloat()),
                it,
                it,
                Path.Direction.CW
            )
            canvas.clipPath(path)
        }

        super.onDraw(canvas)
    }
}
