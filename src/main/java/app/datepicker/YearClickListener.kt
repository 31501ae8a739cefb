/*
 * Handles a tap on a year row. It restyles the old and new selection in the adapter. Then, when a
 * listener is set, it moves the picker's selected date and current month to the tapped year,
 * refreshes the calendar, scrolls the year list and hides it.
 */
package app.datepicker

import android.view.View
import java.util.Calendar
import dateutils.getDayOfMonth
import dateutils.getMonthOf
import date.model.YearMonth

class YearClickListener(
            val adapter: YearPickerAdapter,
            val holder: YearPickerAdapter.YearViewHolder,
            val day: Int,
            val scrollPosition: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The old row's index is selectedYear minus minYear. It is redrawn before selectedYear
        // changes, so it loses the selected style.
        adapter.notifyItemChanged(adapter.selectedYear - adapter.minYear)
        val year = day
        holder.bindSelected(year)
        adapter.selectedYear = year
        val listener = adapter.listener
        if (listener != null) {
            // The listener must be a YearSelectionHandler, or this cast throws ClassCastException.
            val handler = listener as YearSelectionHandler
            val picker = handler.picker
            val centerLayoutManager = handler.centerLayoutManager
            picker.yearTextView.text = picker.formatYear(year)
            picker.selectedYear = year
            val instance = Calendar.getInstance(picker.locale)
            val month = picker.selectedDate.getMonthOf().number
            // The selected date keeps its month value and day, and only the year is replaced.
            instance.set(year, month, picker.selectedDate.getDayOfMonth())
            picker.selectedDate = instance
            picker.currentMonth = YearMonth(year, instance.getMonthOf().number)
            picker.updateNavigationArrows(0)
            val monthState = picker.monthState
            // Without a monthState, the calendar is neither refreshed nor scrolled, but the year
            // list still scrolls and closes.
            if (monthState != null) {
                picker.calendarView.notifyDayChanged(monthState)
                picker.calendarView.scrollToMonth(picker.currentMonth)
            }
            centerLayoutManager.scrollToPosition(scrollPosition)
            picker.setYearPickerVisible(false)
        }
    }
}
