package dateutils

import com.zoho.desk.ui.datetimepicker.date.data.Month
import java.util.Calendar

/** The date pickers' calendar fields, read off a [Calendar]. */
fun Calendar.year(): Int = get(Calendar.YEAR)

fun Calendar.getMonthOf(): Month = Month.MonthLookup.fromNumber(get(Calendar.MONTH))

fun Calendar.getDayOfMonth(): Int = get(Calendar.DAY_OF_MONTH)

/** Same year, month and day, whatever the time of day. */
fun Calendar.isSameDay(other: Calendar): Boolean =
    year() == other.year() && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
