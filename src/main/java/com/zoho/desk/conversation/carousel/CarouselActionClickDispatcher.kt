/*
 * Handles confirm-style clicks for four screens, choosing the behavior from the action code and
 * casting the stored target to the type that code expects. Code 0 closes the carousel, code 1
 * writes the map's location into the message's input layouts and closes the map, code 2 pages the
 * date picker one month forward, and any other code reports the time picker's hours and minutes to
 * its listener and dismisses it.
 */
package com.zoho.desk.conversation.carousel

import android.view.View
import com.zoho.desk.conversation.map.ZDMapActivity
import app.datepicker.DatePickerDialog2
import date.model.YearMonth
import timepicker.TimePickerDialog2
import java.util.Locale

class CarouselActionClickDispatcher(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> (target as ZDCarouselActivity).apply {
                finish()
            }

            1 -> (target as ZDMapActivity).apply {
                // Without a location the click does nothing and the map screen stays open.
                val location = viewModel.location ?: return@apply
                val message = viewModel.messages.value
                message?.layouts?.forEachIndexed { index, layout ->
                    if (layout.type == "INPUT") {
                        // chatLayouts is read at the index from layouts, so the two lists must
                        // line up.
                        val chatLayout = message.chatLayouts[index]
                        chatLayout.value = "${"%.5f".format(Locale.US, location.latitude).toDouble()},${"%.5f".format(Locale.US, location.longitude).toDouble()}"
                    }
                }
                message?.let {
                    viewModel.updateChatLayout(it.chatLayouts)
                }
                finish()
            }
            2 -> (target as DatePickerDialog2).apply {
                // One month forward; December wraps to January of the next year
                val month = (currentMonth.month.number + 1).takeIf { it < 12 } ?: 0
                val year = if (month == 0) currentMonth.year + 1 else currentMonth.year
                val next = YearMonth(year, month)
                calendarView.scrollToMonth(next)
            }
            else -> {
                (target as TimePickerDialog2).apply {
                    if (is24HourMode && isShowing) {
                        // Typed input is applied before the hours and minutes are read below.
                        applyTypedInput(false)
                    }
                    listener?.onTimeSet(this, timePicker!!.hours, timePicker!!.minutes)
                    dismiss()
                }
            }
        }
    }
}
