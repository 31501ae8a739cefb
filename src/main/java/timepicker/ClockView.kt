package timepicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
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

    fun setCircleViewColor(color: Int) {
        circleColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!initialized) return
        val radius = min(width, height) / 2f
        paint.color = circleColor
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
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
