package com.zoho.desk.ui.datetimepicker.date.data

import java.util.Calendar

/**
 * A day of the week, Sunday first as in Calendar; [number] is its ISO number (Monday 1 to Sunday
 * 7).
 */
enum class WeekDay(val number: Int) {
    SUNDAY(7), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

    /** The matching Calendar.DAY_OF_WEEK value (Sunday 1 to Saturday 7). */
    val calendarDay: Int get() = ordinal + Calendar.SUNDAY
}
