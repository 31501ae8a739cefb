/*
 * Lays out the months of a date picker as pages of a RecyclerView. setup must run before anything
 * else: it fixes the week start, builds the month list, and installs the layout manager, the
 * adapter and a scroll listener. weeksOf builds the day cells that each page draws. Both
 * scrollToMonth and the settled-scroll path report to monthScrollListener, and they share
 * visibleMonth so a page the list settles on is reported once.
 */
package app.datepicker

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.ui.datetimepicker.date.CalendarLayoutManager
import com.zoho.desk.ui.datetimepicker.date.DayType
import com.zoho.desk.ui.datetimepicker.date.InDateStyle
import com.zoho.desk.ui.datetimepicker.date.OutDateStyle
import com.zoho.desk.ui.datetimepicker.date.ScrollMode
import com.zoho.desk.ui.datetimepicker.date.data.WeekDay
import datepicker.CalendarAdapter
import date.model.YearMonth
import java.util.Calendar
import java.util.Locale

/**
 * The date picker's month pages: a list of months from [setup]'s first to last, one page each,
 * with a header and up to [maxRowCount] week rows of day cells made by [dayView] and drawn by
 * [dayBinder].
 */
class CalendarView(context: Context, var locale: Locale) : RecyclerView(context) {

    var daySize = DaySize(0, 0)
    var inDateStyle = InDateStyle.ALL_MONTHS
    var outDateStyle = OutDateStyle.END_OF_ROW
    var scrollMode = ScrollMode.PAGED
    var maxRowCount = 6
    var orientation = HORIZONTAL
    var monthMarginTop = 0
    var monthMarginStart = 0
    var dayView: ((View) -> View)? = null
    var monthHeaderView: (() -> View)? = null
    var dayBinder: DayBinder? = null
    var monthHeaderBinder: MonthHeaderBinder? = null
    var monthScrollListener: ((YearMonth) -> Unit)? = null

    var months: List<YearMonth> = emptyList()
        private set
    var firstDayOfWeek = WeekDay.SUNDAY
        private set
    private var visibleMonth: YearMonth? = null

    /** Shows the months from [first] to [last], weeks starting on [firstDayOfWeek]. */
    fun setup(first: YearMonth, last: YearMonth, firstDayOfWeek: WeekDay) {
        this.firstDayOfWeek = firstDayOfWeek
        // Builds the list up to and including last, so November to February gives four months; a
        // first that is not before last gives only first.
        months = generateSequence(first) { if (it < last) next(it) else null }.toList()
        layoutManager = CalendarLayoutManager(this, orientation)
        adapter = CalendarAdapter(this)
        // The snap helper is attached only in paged mode, so each fling settles on one page.
        if (scrollMode == ScrollMode.PAGED) PagerSnapHelper().attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyMonthShown()
            }
        })
    }

    fun scrollToMonth(month: YearMonth) {
        val index = months.indexOf(month)
        // A month outside the list is ignored.
        if (index < 0) return
        scrollToPosition(index)
        // Recording the month here keeps the idle scroll that follows from reporting it a second
        // time.
        visibleMonth = month
        monthScrollListener?.invoke(month)
    }

    /** Redraws the page holding [day]. */
    fun notifyDayChanged(day: MonthState) {
        val index = months.indexOf(day.month)
        if (index >= 0) adapter?.notifyItemChanged(index)
    }

    private fun notifyMonthShown() {
        // When no page is fully visible the position is -1, so getOrNull returns null and nothing
        // is reported.
        val position = (layoutManager as CalendarLayoutManager).findFirstCompletelyVisibleItemPosition()
        val month = months.getOrNull(position) ?: return
        if (month != visibleMonth) {
            visibleMonth = month
            monthScrollListener?.invoke(month)
        }
    }

    /** The day cells of [month]'s page, week by week. */
    fun weeksOf(month: YearMonth): List<List<MonthState>> {
        val first = Calendar.getInstance(locale).apply {
            clear()
            set(month.year, month.month.number, 1)
        }
        val days = ArrayList<MonthState>()
        // Counts the days of the first week that fall before the 1st. Adding 7 keeps the result
        // non-negative: a DAY_OF_WEEK of 4 gives 3 when calendarDay is 1, and 6 when calendarDay
        // is 5.
        val lead = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek.calendarDay + 7) % 7
        if (inDateStyle == InDateStyle.ALL_MONTHS || (inDateStyle == InDateStyle.FIRST_MONTH && month == months.firstOrNull())) {
            // Counting down from lead adds the earliest day first; a lead of 3 adds the days 3, 2
            // and 1 before the 1st.
            for (i in lead downTo 1) days.add(MonthState(shifted(first, -i), month, DayType.PREVIOUS_MONTH))
        }
        for (i in 0 until month.daysInMonth()) days.add(MonthState(shifted(first, i), month, DayType.THIS_MONTH))
        if (outDateStyle == OutDateStyle.END_OF_ROW) {
            // When the leading cells are left out, the 1st still sits lead columns into its week,
            // so those columns count toward filling the last row. With a lead of 3 and 30 days, 33
            // cells become 35.
            val start = if (days.first().type == DayType.PREVIOUS_MONTH) 0 else lead
            // A shift of daysInMonth from the 1st is the 1st of the next month.
            var next = month.daysInMonth()
            while ((start + days.size) % 7 != 0) days.add(MonthState(shifted(first, next++), month, DayType.NEXT_MONTH))
        }
        // Rows beyond maxRowCount are dropped.
        return days.chunked(7).take(maxRowCount)
    }

    /**
     * Works on a clone, so the month's first day is never moved.
     */
    private fun shifted(calendar: Calendar, days: Int) =
        (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, days) }

    /**
     * Month numbers run 0 to 11, as in Calendar, so 11 rolls over to 0 of the next year.
     */
    private fun next(month: YearMonth) =
        if (month.month.number == 11) YearMonth(month.year + 1, 0) else YearMonth(month.year, month.month.number + 1)
}
