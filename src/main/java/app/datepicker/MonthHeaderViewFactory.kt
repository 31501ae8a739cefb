/*
 * Builds the month header: a vertical LinearLayout with 16dp padding above and below. It holds a
 * row with a bold, centered month title and, under that row, a days-of-week row. The days-of-week
 * row is stored on the picker as daysOfWeekLayout and attached before updateDaysOfWeekLabels runs,
 * so that call can fill the row just created. The title uses the picker's icon tint colour and,
 * when one is set, its month title background.
 */
package app.datepicker

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.DimensionUtil
import com.zoho.desk.ui.datetimepicker.R

/**
 * Factory for creating month header view.
 */
class MonthHeaderViewFactory(private val picker: DatePickerDialog2) : () -> LinearLayout {
    override fun invoke(): LinearLayout {
        val padding = DimensionUtil.dp(16, picker.context).toInt()
        val headerView = LinearLayout(picker.context).apply {
            setPadding(0, padding, 0, padding)
            orientation = LinearLayout.VERTICAL
        }
        picker.daysOfWeekLayout = LinearLayout(picker.context).apply {
            orientation = LinearLayout.HORIZONTAL
            // A weightSum of 7 splits the row width into seven equal units.
            weightSum = 7f
            setPadding(0, padding, 0, 0)
        }
        val monthLayout = LinearLayout(picker.context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        headerView.addView(monthLayout)
        headerView.addView(picker.daysOfWeekLayout)
        // This works through the nullable property, even though the view was just created and
        // added.
        picker.daysOfWeekLayout?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        picker.updateDaysOfWeekLabels()
        val monthTextView = TextView(picker.context).apply {
            id = R.id.z_desk_sdk_dt_picker_month_text_view
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTypeface(null, Typeface.BOLD)
            gravity = Gravity.CENTER
            setTextColor(picker.iconTintColor)
            // With no monthTitleBackground, the title keeps its default background.
            picker.monthTitleBackground?.let { setBackgroundColor(it) }
        }

        monthLayout.addView(monthTextView)
        // The title fills the row width at a fixed 24dp height.
        monthTextView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DimensionUtil.dp(24, picker.context).toInt()
        ).apply {
            gravity = Gravity.CENTER
        }
        return headerView
    }
}
