package timepicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import kotlin.math.min

/**
 * The dial behind the time picker's rings: a filled circle with a centre dot. It refers to the
 * hour, minute and second rings so their colours can be set together.
 */
class ClockView(context: Context) : View(context) {

    var validator: TimeValidator? = null
    var initialized = false
    var hourView: View? = null
    var minuteView: View? = null
    var amPmView: View? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleColor = Color.LTGRAY
    private var gradient: IntArray? = null

    fun setCircleViewColor(color: Int) {
        circleColor = color
        gradient = null
        invalidate()
    }

    /** Fills the dial with a top-to-bottom gradient from [start] to [end]. */
    fun setCircleGradient(start: Int, end: Int) {
        gradient = intArrayOf(start, end)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!initialized) return
        val radius = min(width, height) / 2f
        paint.color = circleColor
        paint.shader = gradient?.let { LinearGradient(0f, 0f, 0f, height.toFloat(), it[0], it[1], Shader.TileMode.CLAMP) }
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        paint.shader = null
        paint.color = Color.DKGRAY
        canvas.drawCircle(width / 2f, height / 2f, radius / 30, paint)
    }

    companion object {
        /** The numbers' colour of a ring and the colour of its picked number. */
        @JvmStatic
        fun setTextColors(view: View?, selectedColor: Int, color: Int) {
            (view as? TimePickerDialog3.RingTextsView)?.apply {
                selectedTextColor = selectedColor
                textColor = color
                invalidate()
            }
        }
    }
}
