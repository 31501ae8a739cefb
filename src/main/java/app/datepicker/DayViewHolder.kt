/*
 * Wraps one day cell for the calendar. It keeps the label TextView found by id and a day state,
 * and passes clicks to a CarouselClickHandler built with this holder.
 */
package app.datepicker

import android.view.View
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.date.ViewContainer
import com.zoho.desk.conversation.carousel.CarouselClickHandler
import com.zoho.desk.ui.datetimepicker.R

class DayViewHolder(
    val picker: DatePickerDialog2,
    view: View
) : ViewContainer(view) {
    val dayText: TextView = view.findViewById<TextView>(R.id.z_desk_sdk_dt_picker_day_view)
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var day: MonthState
    init {
        view.setOnClickListener(CarouselClickHandler(3, this))
    }
}
