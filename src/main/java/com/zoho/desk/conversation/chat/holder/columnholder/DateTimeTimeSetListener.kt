/*
 * Mirrors the date listener: each pick updates the holder's time calendar, time view and tempTime.
 * It sends the combined value only when tempDate and tempZone are already set.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import com.zoho.desk.conversation.util.ZDDateUtil
import java.util.Calendar
import java.util.Locale
import timepicker.TimePickerDialog2

/**
 * The date-time field's time picker answer: shows the time and, once date and zone are known too,
 * sends "onDatePicked".
 */
internal class DateTimeTimeSetListener(private val holder: DateTimeColumnHolder) : TimePickerDialog2.TimePickerListener {

    override fun onTimeSet(dialog: TimePickerDialog2, hourOfDay: Int, minute: Int) {
        val calander = holder.timeCalendar
        calander.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calander.set(Calendar.MINUTE, minute)
        // Both parts are zero-padded with ASCII digits, so hour 9 and minute 5 give "09:05".
        // ZDDateUtil.convertTimeString turns that into the text shown and stored.
        val s_hour = String.format(Locale.US, "%02d", hourOfDay)
        val s_minute = String.format(Locale.US, "%02d", minute)
        val time = String.format("%1\$s:%2\$s", s_hour, s_minute)
        val string = ZDDateUtil.convertTimeString(time)
        holder.timeView.text = string
        holder.tempTime.set(string)
        if (holder.tempDate.get().isNotEmpty() && holder.tempZone.get().isNotEmpty()) {
            // Same order as the date listener: date, time, zone.
            val date = holder.tempDate.get() + " " + holder.tempTime.get() + " " + holder.tempZone.get()
            ZDChatActionUtil.onInputValue(holder.actionListener, holder.chatModel!!, holder.layout!!, "onDatePicked", date)
        }
    }
}
