/*
 * Each pick writes the date into the holder's date calendar, date view and tempDate. This listener
 * only reads tempTime and tempZone, so it sends the full value only when both are already set.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import app.datepicker.DatePickerDialog2
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import java.util.Locale

/**
 * The date-time field's date picker answer: shows the date in the layout's display format and,
 * once time and zone are known too, sends "onDatePicked".
 */
internal class DateTimeDateSetListener(
    private val holder: DateTimeColumnHolder,
    private val displayFormat: String
) : DatePickerDialog2.OnDateSetListener {

    override fun onDateSet(view: DatePickerDialog2?, year: Int, month: Int, dayOfMonth: Int) {
        val now = holder.dateCalendar
        now.set(year, month, dayOfMonth)

        val us = Locale.US
        // The picker's month is zero-based, hence the +1, and Locale.US keeps the digits ASCII:
        // month 0 and day 5 give "01" and "05".
        val parsedMonth = String.format(us, "%02d", month + 1)
        val parsedDay = String.format(us, "%02d", dayOfMonth)

        // The tokens are filled in, and any " hh:mm a" part is dropped because the time comes from
        // the time picker; "dd/MM/yyyy hh:mm a" keeps only day, month and year.
        var formatted = displayFormat.replace("yyyy", year.toString())
        formatted = formatted.replace("MM", parsedMonth)
        formatted = formatted.replace("dd", parsedDay)
        formatted = formatted.replace(" hh:mm a", "")

        holder.dateView.text = formatted

        val tempDate = holder.tempDate
        tempDate.set(formatted)

        val tempTime = holder.tempTime
        if ((tempTime.get() as CharSequence).length > 0) {
            val tempZone = holder.tempZone
            if ((tempZone.get() as CharSequence).length > 0) {
                // Date, time and zone joined with single spaces, which is the same order the time
                // listener uses.
                val fullDateTime = (tempDate.get() as String) + " " + tempTime.get() + " " + tempZone.get()
                val chatModel: NewChatModel = holder.chatModel!!
                val layout = holder.layout!!
                ZDChatActionUtil.onInputValue(holder.actionListener, chatModel, layout, "onDatePicked", fullDateTime)
            }
        }
    }
}
