/*
 * Shows a draggable clock face for picking a time. Seven child views are stacked over each other:
 * the dial, three rings of numbers and three hands. Only the numbers and hand of the ring chosen
 * by currentItemShowing are visible. A touch is turned into an angle, then into an hour, minute or
 * second. The validator can move that value, and updateSelection then repositions all three hands
 * from the result. The listener gets every new time. Call initialize or setTime first so the hands
 * match currentTime before the user drags.
 */
package timepicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import com.zoho.desk.ui.datetimepicker.time.TimePoint
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The time picker's clock: a dial with an hour, a minute and a second ring ([currentItemShowing]
 * says which one shows), each its numbers and a hand. Dragging the hand picks a value on the ring
 * shown, kept within [validator]'s limits; the listener is told each new time.
 */
class TimePickerDialog3(context: Context) : FrameLayout(context) {

    var currentTime = TimePoint()
    var currentItemShowing = 0
    var validator: TimeValidator? = null
    var hideAmPm = false
    var inputEnabled = true
    var isTouching = false
        private set
    val accessibilityManager: AccessibilityManager =
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    /**
     * The dial keeps references to the rings so their colours can be set from one place.
     */
    val clock = ClockView(context)
    val hourTextsView = RingTextsView(context, 12, 1)
    val minuteTextsView = RingTextsView(context, 12, 5)
    val secondTextsView = RingTextsView(context, 12, 5)
    val hourSelectorView = RingSelectorView(context)
    val minuteSelectorView = RingSelectorView(context)
    val secondSelectorView = RingSelectorView(context)
    private var listener: TimePickerListener2? = null
    private var locale: Locale = Locale.getDefault()

    val hours: Int get() = currentTime.hours
    val minutes: Int get() = currentTime.minutes
    val seconds: Int get() = currentTime.seconds

    init {
        clock.hourView = hourTextsView
        clock.minuteView = minuteTextsView
        clock.amPmView = secondTextsView
        // Every child fills the whole frame, so all of them share one centre and one radius. The
        // hit test in pick depends on this.
        for (view in listOf(clock, hourTextsView, minuteTextsView, secondTextsView, hourSelectorView, minuteSelectorView, secondSelectorView)) {
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * The width spec is passed for both dimensions, so the height always equals the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A square dial as wide as the space given.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    fun initialize(locale: Locale, hideAmPm: Boolean) {
        this.locale = locale
        this.hideAmPm = hideAmPm
        updateSelection(currentTime, true, currentItemShowing, false)
    }

    fun setOnValueSelectedListener(listener: TimePickerListener2) {
        this.listener = listener
    }

    fun setTime(time: TimePoint) {
        currentTime = time
        updateSelection(time, true, currentItemShowing, false)
    }

    /** 0 for AM, 1 for PM: moves the time by twelve hours when it is on the other half. */
    fun setAmOrPm(amOrPm: Int) {
        // The hour view shows hours % 12, and that does not change here, so the hands need no
        // redraw. The listener is still told even when the half of the day stayed the same.
        val isAm = isAm()
        if (amOrPm == 0 && !isAm) currentTime = TimePoint(hours - 12, minutes, seconds)
        if (amOrPm == 1 && isAm) currentTime = TimePoint(hours + 12, minutes, seconds)
        listener?.setTime(currentTime)
    }

    fun isAm() = currentTime.isAm()

    /** Points the hands at [time] and redraws the ring [index]. */
    fun updateSelection(time: TimePoint, forceRefresh: Boolean, index: Int, animate: Boolean) {
        // Degrees are measured clockwise from twelve o'clock: 30 per hour and 6 per minute or
        // second. For example, 15:20:00 puts the hour hand at 90 and the minute hand at 120.
        hourSelectorView.setValue(time.hours % 12 * 30f)
        minuteSelectorView.setValue(time.minutes * 6f)
        secondSelectorView.setValue(time.seconds * 6f)
        // Hour 0 or 12 shows as 12 because the ring's labels run 12, 1 … 11.
        hourTextsView.selectedValue = if (time.hours % 12 == 0) 12 else time.hours % 12
        minuteTextsView.selectedValue = time.minutes
        secondTextsView.selectedValue = time.seconds
        hourTextsView.visibility = if (index == 0) View.VISIBLE else View.INVISIBLE
        hourSelectorView.visibility = hourTextsView.visibility
        minuteTextsView.visibility = if (index == 1) View.VISIBLE else View.INVISIBLE
        minuteSelectorView.visibility = minuteTextsView.visibility
        // Any index other than 0 or 1 shows the second ring.
        secondTextsView.visibility = if (index != 0 && index != 1) View.VISIBLE else View.INVISIBLE
        secondSelectorView.visibility = secondTextsView.visibility
        if (forceRefresh) invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false when input is disabled lets the event go to the parent. Otherwise every
        // event is consumed.
        if (!inputEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                isTouching = true
                pick(event.x, event.y)
            }
            // The release point is picked too, so a lift after a fast move still lands on the
            // final value.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
                pick(event.x, event.y)
            }
        }
        return true
    }

    /** The time whose hand on the shown ring points at (x, y), within the limits. */
    private fun pick(x: Float, y: Float) {
        // The atan2 arguments are (dx, -dy), which gives a clockwise angle from straight up. A
        // touch right of the centre gives 90, and a touch to the left gives -90 + 360 = 270.
        val degrees = ((Math.toDegrees(atan2((x - width / 2f).toDouble(), (height / 2f - y).toDouble())) + 360) % 360)
        val time = when (currentItemShowing) {
            0 -> {
                // Rounding to the nearest step wraps at the top: 350 / 30 rounds to 12, and 12 %
                // 12 is 0. The ring alone cannot pick the half of the day, so the current half is
                // kept: 95 degrees becomes 3, or 15 when the time is PM.
                val hour = (degrees / 30).roundToInt() % 12
                TimePoint(if (isAm()) hour else hour + 12, minutes, seconds)
            }
            // For example, 357 / 6 rounds to 60, and 60 % 60 is 0.
            1 -> TimePoint(hours, (degrees / 6).roundToInt() % 60, seconds)
            else -> TimePoint(hours, minutes, (degrees / 6).roundToInt() % 60)
        }
        val resolution = when (currentItemShowing) {
            0 -> TimePoint.Resolution.HOUR
            1 -> TimePoint.Resolution.MINUTE
            else -> TimePoint.Resolution.SECOND
        }
        // The resolution tells the validator which ring moved. Without a validator, the raw time
        // is used.
        currentTime = validator?.getValidTime(time, resolution) ?: time
        updateSelection(currentTime, true, currentItemShowing, false)
        listener?.setTime(currentTime)
    }

    /** The numbers of one ring: [count] labels, [step] apart (1 to 12, or 0 to 55). */
    class RingTextsView(context: Context, private val count: Int, private val step: Int) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
        var textColor = Color.BLACK
        var selectedTextColor = Color.WHITE
        var selectedValue = -1
            set(value) {
                field = value
                invalidate()
            }

        override fun onDraw(canvas: Canvas) {
            // The labels sit at 80% of the half-size, on the same circle as the hand tips in
            // RingSelectorView.
            val radius = min(width, height) / 2f * 0.8f
            paint.textSize = radius / 6
            for (i in 0 until count) {
                // A step of 1 gives 12, 1 … 11. A step of 5 gives 0, 5 … 55, shown with two
                // digits.
                val value = if (step == 1) (if (i == 0) 12 else i) else i * step
                paint.color = if (value == selectedValue) selectedTextColor else textColor
                val angle = Math.toRadians(i * 360.0 / count)
                val x = width / 2f + radius * sin(angle).toFloat()
                // Subtracting half of (ascent + descent) centres the text vertically on the point.
                val y = height / 2f - radius * cos(angle).toFloat() - (paint.ascent() + paint.descent()) / 2
                canvas.drawText(String.format(Locale.getDefault(), if (step == 1) "%d" else "%02d", value), x, y, paint)
            }
        }
    }

    /** The hand of one ring, at [setValue]'s angle in degrees from twelve o'clock. */
    class RingSelectorView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }
        private var degrees = 0f
        var color = Color.BLUE

        fun setValue(degrees: Float) {
            this.degrees = degrees
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val radius = min(width, height) / 2f * 0.8f
            val angle = Math.toRadians(degrees.toDouble())
            val x = width / 2f + radius * sin(angle).toFloat()
            val y = height / 2f - radius * cos(angle).toFloat()
            paint.color = color
            canvas.drawLine(width / 2f, height / 2f, x, y, paint)
            // The dot at the hand's tip is an eighth of the ring radius.
            canvas.drawCircle(x, y, radius / 8, paint)
        }
    }
}
