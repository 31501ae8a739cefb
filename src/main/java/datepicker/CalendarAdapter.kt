/*
 * Builds one RecyclerView page for each entry of the CalendarView's months. Each page is a
 * vertical LinearLayout holding an optional header from monthHeaderView, then one horizontal row
 * per week from weeksOf, with each day cell made by dayView and filled by dayBinder. A header
 * lives as long as its holder, while the week rows are rebuilt on every bind.
 */
package datepicker

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.datepicker.CalendarView
import app.datepicker.DayViewHolder
import com.zoho.desk.ui.datetimepicker.date.DayType

/** One page per month of a [CalendarView]: the month header, then its week rows. */
class CalendarAdapter(private val calView: CalendarView) : RecyclerView.Adapter<CalendarAdapter.MonthViewHolder>() {

    class MonthViewHolder(val page: LinearLayout, val header: View?) : RecyclerView.ViewHolder(page)

    override fun getItemCount() = calView.months.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val page = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            // Before layout the parent's width is 0, so the page falls back to MATCH_PARENT
            // instead of getting a zero width.
            layoutParams = RecyclerView.LayoutParams(parent.width.takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val header = calView.monthHeaderView?.invoke()?.also { page.addView(it) }
        return MonthViewHolder(page, header)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val month = calView.months[position]
        // The views CalendarLayoutManager scrolls by are tagged with their month's hash.
        holder.page.tag = month.hashCode()
        holder.header?.let { calView.monthHeaderBinder?.bind(it, month) }
        // A recycled page still carries the previous month's rows. For example, a header plus six
        // weeks is 7 children, and this loop strips them back to 1 so only the header stays.
        while (holder.page.childCount > if (holder.header != null) 1 else 0) holder.page.removeViewAt(holder.page.childCount - 1)
        for (week in calView.weeksOf(month)) {
            val row = LinearLayout(holder.page.context).apply { orientation = LinearLayout.HORIZONTAL }
            for (day in week) {
                val cell = calView.dayView?.invoke(row) ?: View(row.context)
                val dayHolder = calView.dayBinder?.create(cell)
                if (dayHolder != null) calView.dayBinder?.bind(dayHolder, day)
                // Only days of the page's own month can be tapped; cells of any other DayType
                // shown in the same weeks stay disabled.
                cell.isEnabled = day.type == DayType.THIS_MONTH
                row.addView(cell)
            }
            holder.page.addView(row)
        }
    }
}
