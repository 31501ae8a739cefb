package com.zoho.desk.ui.datetimepicker.date

/** Whether a day cell belongs to the month shown or pads its first or last week. */
enum class DayType { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** Which months show the previous month's days in their first week. */
enum class InDateStyle { ALL_MONTHS, FIRST_MONTH, NONE }

/** Whether a month's last week is filled up with the next month's days. */
enum class OutDateStyle { END_OF_ROW, NONE }

/** Month by month (PAGED) or free scrolling. */
enum class ScrollMode { CONTINUOUS, PAGED }
