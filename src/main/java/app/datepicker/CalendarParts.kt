package app.datepicker

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.desk.ui.datetimepicker.R
import com.zoho.desk.ui.datetimepicker.date.DayType
import date.model.YearMonth
import dateutils.getDayOfMonth
import dateutils.isSameDay
import java.text.SimpleDateFormat
import java.util.Calendar

/** A day cell's size in pixels. */
data class DaySize(val width: Int, val height: Int)

/**
 * One day cell of a month page: its date, the month the page shows, and whether the day belongs
 * to that month or pads its first or last week.
 */
class MonthState(val calendar: Calendar, val month: YearMonth, val type: DayType) {
    override fun equals(other: Any?) =
        other is MonthState && type == other.type && month == other.month && calendar.isSameDay(other.calendar)

    override fun hashCode(): Int = 31 * month.hashCode() + calendar.get(Calendar.DAY_OF_YEAR)
}

/** Draws a day cell: the selected day in an accent circle, today in the accent colour. */
class DayBinder(private val picker: DatePickerDialog2) {

    fun create(view: View) = DayViewHolder(picker, view)

    fun bind(holder: DayViewHolder, day: MonthState) {
        holder.day = day
        val text = holder.dayText
        text.text = day.calendar.getDayOfMonth().toString()
        // Days of the neighbouring months keep their place in the grid but are not shown.
        text.visibility = if (day.type == DayType.THIS_MONTH) View.VISIBLE else View.INVISIBLE
        val today = day.calendar.isSameDay(Calendar.getInstance())
        when {
            day.calendar.isSameDay(picker.selectedDate) -> {
                // The selected day's cell keeps the header and the year that OK reports in step with it.
                if (day.type == DayType.THIS_MONTH) {
                    picker.monthState = day
                    DatePickerDialog2.updateHeader(picker, day)
                }
                text.background = circle(picker.maxMonth ?: picker.accentColor)
                text.setTextColor(picker.maxDay ?: picker.selectedTextColor)
            }
            today -> {
                text.background = picker.minDay?.let { circle(it) }
                text.setTextColor(picker.accentColor)
            }
            else -> {
                text.background = picker.minMonth?.let { circle(it) }
                text.setTextColor(picker.selectedColor ?: picker.getDefaultTextColor())
            }
        }
    }

    private fun circle(color: Int) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }
}

/** Writes the month and year above a month page, e.g. "March 2024". */
class MonthHeaderBinder(private val picker: DatePickerDialog2) {
    fun bind(view: View, month: YearMonth) {
        val calendar = Calendar.getInstance(picker.locale).apply {
            clear()
            set(month.year, month.month.number, 1)
        }
        view.findViewById<TextView>(R.id.z_desk_sdk_dt_picker_month_text_view)?.text =
            SimpleDateFormat("LLLL yyyy", picker.locale).format(calendar.time)
    }
}

/** Follows the month paged to: the picker's current month and its arrows. */
class MonthScrollListener(private val picker: DatePickerDialog2) : (YearMonth) -> Unit {
    override fun invoke(month: YearMonth) {
        picker.currentMonth = month
        picker.updateNavigationArrows(View.VISIBLE)
    }
}

/** The year list's listener: the picker it sets the year on and the list's layout manager. */
class YearSelectionHandler(
    val picker: DatePickerDialog2,
    val centerLayoutManager: LinearLayoutManager
) : YearPickerAdapter.YearSelectionListener
