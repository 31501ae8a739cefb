/*
 * Shows the date and time picker dialogs on a ChatHostActivity and checks the values their
 * listeners report. The first date dialog is accepted unchanged. The second has its year and day
 * changed through the year list and a day cell. A separate test checks that the year header shows
 * the year without a grouping separator under a locale that groups digits with a period.
 */
package com.zoho.desk.conversation

import android.view.View
import app.datepicker.DatePickerDialog2
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timepicker.TimePickerDialog2

@RunWith(RobolectricTestRunner::class)
class PickerDialogsTest {

    /**
     * The activity is built when the test class is created and serves only as the dialogs'
     * context.
     */
    private val activity = Robolectric.buildActivity(ChatHostActivity::class.java).setup().get()

    @Test
    fun datePickerReportsTheYearAndDayPicked() {
        val picked = mutableListOf<List<Int>>()
        val listener = object : DatePickerDialog2.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog2?, year: Int, month: Int, dayOfMonth: Int) { picked += listOf(year, month, dayOfMonth) }
        }
        // Accepting without a change reports the initial date, 2024, 1, 10, unchanged.
        DatePickerDialog2(activity, listener, 2024, 1, 10).show()
        Chats.inDialog("OK").performClick()
        val dialog = DatePickerDialog2(activity, listener, 2024, 1, 10).apply { show() }
        // Tapping the year header opens the year list, where 2025 is chosen.
        Chats.inDialog("2024").performClick()
        Chats.inDialog("2025").performClick()
        (Chats.inDialog("20").parent as View).performClick()
        Chats.inDialog("OK").performClick()
        // The second report keeps month 1 but takes the new year and day, and the dialog has
        // closed.
        assertEquals(listOf(listOf(2024, 1, 10), listOf(2025, 1, 20)), picked)
        assertEquals(false, dialog.isShowing)
    }

    @Test
    fun datePickerShowsTheYearUngroupedWhereAPeriodGroupsDigits() {
        val before = Locale.getDefault()
        // A German locale groups digits with a period, so a grouped year would read "2.024".
        Locale.setDefault(Locale.GERMANY)
        try {
            val dialog = DatePickerDialog2(activity, { _, _, _, _ -> }, 2024, 1, 10).apply { show() }
            Chats.waitFor { dialog.yearTextView.text.isNotEmpty() }
            assertEquals("2024", dialog.yearTextView.text.toString())
        } finally {
            // The default locale is restored even if the assertion fails.
            Locale.setDefault(before)
        }
    }

    @Test
    fun timePickerReportsTheTimeSet() {
        val picked = mutableListOf<Int>()
        val dialog = TimePickerDialog2(activity, object : TimePickerDialog2.TimePickerListener {
            override fun onTimeSet(dialog: TimePickerDialog2, hour: Int, minute: Int) { picked += listOf(hour, minute) }
        }, 14, 30)
        dialog.show()
        // Accepting without a change reports the given 14:30.
        Chats.inDialog("OK").performClick()
        assertEquals(listOf(14, 30), picked)
    }
}
