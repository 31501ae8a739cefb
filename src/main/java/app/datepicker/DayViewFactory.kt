/*
 * Builds one calendar day cell: a FrameLayout holding a centered TextView with the day-label id.
 * Both the cell and the label are square, 30dp in landscape and 48dp otherwise.
 */
package app.datepicker

import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.DimensionUtil
import com.zoho.desk.ui.datetimepicker.R

/**
 * Factory for creating day view.
 */
class DayViewFactory(private val calendarView: CalendarView, private val picker: DatePickerDialog2) : (View) -> View {
    override fun invoke(it: View): View {
        val dayView = FrameLayout(calendarView.context)
        // Only ORIENTATION_LANDSCAPE picks 30dp. Portrait and undefined orientations both get
        // 48dp.
        val size = if (picker.orientation == Configuration.ORIENTATION_LANDSCAPE) 30 else 48
        val finalSize = DimensionUtil.dp(size, dayView.context).toInt()
        // The fixed width is a base size. Weight 1f lets each cell take an equal share of any
        // spare row width, while the height stays at finalSize.
        dayView.layoutParams = LinearLayout.LayoutParams(finalSize, finalSize, 1f)
        val textView = TextView(calendarView.context)
        // DayViewHolder finds the label by this id, so the id must stay the same in both places.
        textView.id = R.id.z_desk_sdk_dt_picker_day_view
        val padding = DimensionUtil.dp(6, textView.context).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.gravity = Gravity.CENTER
        val textViewSize = if (picker.orientation == Configuration.ORIENTATION_LANDSCAPE) 30 else 48
        val finalTextViewSize = DimensionUtil.dp(textViewSize, textView.context).toInt()
        textView.layoutParams = FrameLayout.LayoutParams(finalTextViewSize, finalTextViewSize).apply {
            gravity = Gravity.CENTER
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        dayView.addView(textView)
        return dayView
    }
}
