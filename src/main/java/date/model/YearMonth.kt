/*
 * Stores a year and a Month, compared and hashed by year and month number, ordered year first and
 * then month, and computes the number of days in that month.
 */
package date.model

import com.zoho.desk.ui.datetimepicker.date.data.Month

class YearMonth(@JvmField val year: Int, @JvmField val month: Month) :
    Comparable<YearMonth> {

    constructor(year: Int, month: Int) : this(
        year,
        Month.MonthLookup
            .fromNumber(month)
    )

    override fun equals(other: Any?) =
        (other as? YearMonth)?.let {
            // Equality uses month numbers rather than Month identity, which keeps equals
            // consistent with hashCode and compareTo.
            year == it.year && month.number == it.month.number
        } ?: false

    override fun hashCode(): Int = 31 * year + month.number

    override fun compareTo(other: YearMonth): Int {
        val difference = year - other.year
        return if (difference == 0) month.number - other.month.number else difference
    }

    fun daysInMonth() = month.let { month ->
        when (month) {
            // A leap year is divisible by 4 (the low two bits are zero), and not by 100 unless
            // also by 400: 2024 and 2000 give 29, 1900 gives 28.
            Month.FEB -> if ((((year and 3) == 0) && (((year % 100) != 0) || ((year % 400) == 0)))) 29 else 28
            Month.APR, Month.JUN, Month.SEP, Month.NOV -> 30
            else -> 31
        }
    }

}
