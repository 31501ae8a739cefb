/*
 * Feeds a RecyclerView one TextView row per year, from minYear to maxYear inclusive. The row
 * matching selectedYear shows 24sp bold in selectedColor, and every other row shows 16sp normal in
 * defaultColor. Each bind attaches a new YearClickListener carrying that row's year and position,
 * and the listener updates selectedYear back on this adapter. Both colours start at 0 until the
 * caller sets them.
 */
package app.datepicker

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.ui.datetimepicker.DimensionUtil

class YearPickerAdapter(
    val minYear: Int,
    val maxYear: Int,
    var selectedYear: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var defaultColor: Int = 0
    var selectedColor: Int = 0
    var listener: YearSelectionListener? = null

    /**
     * Declares no members. YearClickListener casts the listener to YearSelectionHandler to reach
     * the picker.
     */
    interface YearSelectionListener { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val textView = TextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        textView.isClickable = true
        textView.isFocusable = true
        val padding = DimensionUtil.dp(16, textView.context).toInt()
        textView.setPadding(0, padding, 0, DimensionUtil.dp(16, textView.context).toInt())
        return YearViewHolder(textView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val yearHolder = holder as YearViewHolder
        // Position is an offset from minYear. With minYear 1990, position 5 shows 1995.
        val year = minYear + position
        val yearText = yearHolder.yearText
        // Rows are recycled, so both branches set colour, size, typeface, text and alignment. If
        // one were skipped, a previous row's style would show through.
        if (year == selectedYear) {
            yearHolder.bindSelected(year)
        } else {
            yearText.setTextColor(defaultColor)
            yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            yearText.setTypeface(null, Typeface.NORMAL)
            yearText.text = year.toString()
            yearText.setTextAlignment(RecyclerView.TEXT_ALIGNMENT_CENTER)
        }

        // A new listener on every bind keeps the year and position current for the recycled view.
        yearText.setOnClickListener(YearClickListener(this, yearHolder, year, position))
    }

    override fun getItemCount(): Int {
        // The range is inclusive: minYear 2000 and maxYear 2010 give 11 rows.
        return maxYear - minYear + 1
    }

    inner class YearViewHolder(val yearText: TextView) : RecyclerView.ViewHolder(yearText) {
        fun bindSelected(i: Int) {
            val color = selectedColor
            yearText.setTextColor(color)
            yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            yearText.setTypeface(null, Typeface.BOLD)
            yearText.text = i.toString()
            yearText.setTextAlignment(RecyclerView.TEXT_ALIGNMENT_CENTER)
        }
    }
}
