/*
 * Formats times and dates for the chat UI and builds themed dialogs. Time text is parsed with
 * SimpleDateFormat and re-rendered with android.text.format.DateFormat, which uses the device's
 * default time zone and locale. A parse failure yields an empty string rather than an exception.
 * The picker builders read their starting values from a Calendar and take every colour from
 * ZDThemeUtil, while getAlertDialog switches builders when ZohoGCUtil's current theme builder
 * reports dark mode.
 */
package com.zoho.desk.conversation.util

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import app.datepicker.DatePickerDialog2
import timepicker.ClockView
import timepicker.TimePickerDialog2
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object ZDDateUtil {

    /**
     * The first builder is kept only for light mode; in dark mode it is discarded and a new one
     * with the device-default dark theme is returned.
     */
    fun getAlertDialog(context: Context?): AlertDialog.Builder{
        var alertDialog = AlertDialog.Builder(context)
        alertDialog = if(ZohoGCUtil.getCurrentThemeBuilder().isDarkMode()) {
            AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK) // Set theme on constructor
        } else {
            alertDialog
        }
        return alertDialog
    }

    /**
     * Turns a 24-hour "HH:mm" string into 12-hour form with an AM/PM marker, so "14:05" becomes
     * "02:05 PM" in an English locale, and text that fails to parse gives "". parse(String) reads
     * from the start and ignores trailing text, so "14:05:30" also yields "02:05 PM".
     */
    fun convertTimeString(timeString: String?): String {
        val sdf = SimpleDateFormat("HH:mm", getDefaultLocale())
        var date: Date? = null
        try {
            date = sdf.parse(timeString)
        } catch (e: ParseException) {
        }

        if (date == null) {
            // You can decide here if you want to return something else
            // when the date is not found.
            return ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            val dateString = DateFormat.format("hh:mm aa", calendar).toString()
            return dateString
        }
    }

    /**
     * Formats the current moment with the caller's pattern in the device time zone.
     */
    fun getFormattedDate(format: String): String {
        var millisecond: Long = Date().time
        return DateFormat.format(format, millisecond).toString()
    }

    /**
     * 12-hour clock with an AM/PM marker, such as "02:05 PM"; getCurrentDate below uses
     * day/month/year order.
     */
    fun getCurrentTime(): String {
        var millisecond = Date().time
        return DateFormat.format("hh:mm a", millisecond).toString()
    }

    fun getCurrentDate(): String {
        var millisecond = Date().time
        return DateFormat.format("dd/MM/yyyy", millisecond).toString()
    }

    fun getDefaultLocale(): Locale {
        return Locale.getDefault()
    }

    /**
     * context must be non-null, or the !! throws NullPointerException. Calendar.MONTH is
     * zero-based and is passed through unchanged, so January reaches the dialog as 0.
     */
    fun getDatePickerDialog(context: Context?, calendar: Calendar, dateSetListener: DatePickerDialog2.OnDateSetListener): DatePickerDialog2 {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog2(context!!, dateSetListener, year, month, dayOfMonth)

        val accentColor= ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)

        dialog.setHeaderColor(accentColor)

        val bgColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.CONTAINER_COLOR)
        // Replaces the window background so the dialog body takes the container colour; if the
        // dialog has no window, the call is skipped.
        dialog.window?.setBackgroundDrawable(ColorDrawable().apply {
            setColor(bgColor)
        })

        dialog.selectedColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
        dialog.setIconTintColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        // minDay receives the accent colour at 0.2 alpha from ZDThemeUtil.getColorWithAlpha.
        dialog.minDay = ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT,0.2F)

        return dialog
    }

    /**
     * context must be non-null for the same reason as in getDatePickerDialog; the hour comes from
     * HOUR_OF_DAY, so it runs from 0 to 23.
     */
    fun getTimePickerDialog(context: Context?, calendar: Calendar, timeSetListener: TimePickerDialog2.TimePickerListener): TimePickerDialog2 {


        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val dialog = TimePickerDialog2(context!!, timeSetListener, hourOfDay, minute)

        val accentColor= ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)

        // Alpha for 100 percent opacity
        val alpha = (100 / 100.0f * 255).toInt()

        // alpha works out to 255, so this colour and the bubble colour keep their RGB channels but
        // become fully opaque; for example, 0x80336699 becomes 0xFF336699.
        dialog.accentColor = Color.argb(alpha, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor))

        dialog.dialogLayout?.let { dialog.styleHeader(it) }

        dialog.timePicker?.clock?.invalidate()

        dialog.setPanelColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.CONTAINER_COLOR))

        val leftBubbleColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)

            dialog.timePicker?.clock?.setCircleViewColor(Color.argb(alpha, Color.red(leftBubbleColor), Color.green(leftBubbleColor), Color.blue(leftBubbleColor)))

        val primaryTextColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
        dialog.primaryTextColor = primaryTextColor

        // This pass pairs the new primaryTextColor with whatever onPrimaryTextColor the dialog
        // already had. The pass below runs after onPrimaryTextColor is set from the theme, so the
        // three clock views end up with both theme colours.
        dialog.timePicker?.clock?.let {
            val onPrimary = dialog.onPrimaryTextColor
            ClockView.setTextColors(it.hourView, onPrimary, primaryTextColor)
            ClockView.setTextColors(it.minuteView, onPrimary, primaryTextColor)
            ClockView.setTextColors(it.amPmView, onPrimary, primaryTextColor)
        }
        dialog.timePicker?.clock?.invalidate()

        val onPrimaryTextColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)
        dialog.onPrimaryTextColor = onPrimaryTextColor

        dialog.timePicker?.clock?.let {
            val primary = dialog.primaryTextColor
            ClockView.setTextColors(it.hourView, onPrimaryTextColor, primary)
            ClockView.setTextColors(it.minuteView, onPrimaryTextColor, primary)
            ClockView.setTextColors(it.amPmView, onPrimaryTextColor, primary)
        }
        dialog.timePicker?.clock?.invalidate()



        return dialog
    }

    /**
     * The input is ISO-8601 text read in GMT, with the trailing Z matched as a literal. The result
     * is formatted with dataFormat in the device time zone, so a time part of T13:45:00.000Z with
     * "hh:mm a" gives "03:45 PM" at GMT+2. Unparsable text returns "".
     */
    fun convertMillisToString(dateString: String?, dataFormat: String?): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        var date: Date? = null
        try {
            date = sdf.parse(dateString)
        } catch (e: ParseException) {
        }
        return if (date == null) "" else DateFormat.format(
            dataFormat,
            date.time
        ).toString()
    }


}
