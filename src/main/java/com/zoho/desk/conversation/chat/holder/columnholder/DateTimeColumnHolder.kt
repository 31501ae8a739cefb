/*
 * Shows a date, time and time zone input row in the chat list and fills it from the layout's
 * stored value. bind() splits chatLayout.value on spaces, or, when it is empty, takes the zone
 * from the layout's JSON content, today's date in its display format and the current time. The
 * text shown for each part is copied into tempDate, tempTime and tempZone, and parsed numbers go
 * into dateCalendar and timeCalendar. chatLayout and layout, plus chatModel on the empty path,
 * must be set before bind() runs.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class DateTimeColumnHolder(
    itemView: View, val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(itemView) {

    val dateView: TextView = itemView.findViewById(R.id.date)
    val timeView: TextView = itemView.findViewById(R.id.time)
    val dateTimeLayout: ConstraintLayout = itemView.findViewById(R.id.date_time)
    val timeZoneView: TextView = itemView.findViewById(R.id.time_zone)

    /**
     * These hold the text last shown for zone, date and time; bind() sets all three on every call,
     * and the empty-value path joins them into the reported value.
     */
    val tempZone: AtomicReference<String> = AtomicReference("")
    val tempDate: AtomicReference<String> = AtomicReference("")
    val tempTime: AtomicReference<String> = AtomicReference("")
    private var parts = arrayOf<String>()

    var chatModel: NewChatModel? = null
    var chatLayout: ChatLayout? = null
    var layout: Layout? = null

    companion object {
        private const val INITIAL_INDEX = 0
    }

    /**
     * Both start at the moment the holder is built and change only when bind() parses a stored
     * value without error, so a failed parse keeps the earlier date or time.
     */
    val dateCalendar: Calendar = Calendar.getInstance()
    val timeCalendar: Calendar = Calendar.getInstance()


    @Throws(JSONException::class)
    fun bind() {
        // Split on single spaces: parts[0] is the date, parts[1] and parts[2] the time, and the
        // rest the time zone.
        parts = chatLayout!!.value.split(" ").toTypedArray()

        val tempZone = this.tempZone
        val timeZoneTV = this@DateTimeColumnHolder.timeZoneView
        if(chatLayout!!.value.isEmpty()) {
            // getString throws JSONException when defaultTimeZone is missing, and bind() lets it
            // propagate.
            val tz = JSONObject(layout!!.content).getString("defaultTimeZone")
            tempZone.set(tz)
            timeZoneTV.text = tz
        } else {
            try {
                // drop(3) gives an empty list for fewer than four parts, so a value without a zone
                // shows blank zone text instead of failing.
                timeZoneTV.text = parts.drop(3).joinToString(" ")
            } catch (e: Exception) {
                // parsing error ignore
            }
            tempZone.set(timeZoneTV.text.toString())
        }
        timeZoneTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_time_zone, 0, 0, 0)
        // The same tertiary color is passed for every state argument of all three views.
        val color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
        timeZoneTV.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        BackgroundUtil.applyInputViewStateBackground(
            timeZoneTV,
            color,
            color,
            color
        )
        ZDUIUtil.setTextViewDrawableColor(timeZoneTV, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

        // date
        val tempDate = this.tempDate
        val dateTV = this.dateView
        if(chatLayout!!.value.isEmpty()) {
            val obj = JSONObject(layout!!.content)
            val initialDate =
                ZDDateUtil.getFormattedDate(obj.getString("displayFormat"))
            tempDate.set(initialDate)
            dateTV.text = initialDate
        } else {
            try {
                dateTV.text = parts[0]
                val dateParts = parts[0].split("/")
                // Calendar months count from zero, so a month part of 3 in day/month/year sets
                // index 2; a missing part or a non-number throws inside the try, leaving
                // dateCalendar unchanged while the view already shows parts[0].
                dateCalendar[dateParts[2].toInt(), dateParts[1].toInt() - 1] = dateParts[0].toInt()
            } catch (e: Exception) {
                // parsing error ignore
            }
            tempDate.set(dateTV.text.toString())
        }

        dateTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_date, 0, 0, 0)
        BackgroundUtil.applyInputViewStateBackground(
            dateTV,
            color,
            color,
            color
        )
        dateTV.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        ZDUIUtil.setTextViewDrawableColor(dateTV, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

        // time
        val tempTime = this.tempTime
        val timeTV = this.timeView
        if(chatLayout!!.value.isEmpty()) {
            val initialTime = ZDDateUtil.getCurrentTime();
            tempTime.set(initialTime)
            timeTV.text = initialTime
        } else {
            try {
                // parts[1] and parts[2] are read before the assignment, so with fewer than three
                // parts the view keeps its earlier text and tempTime copies that.
                timeTV.text = parts[1] + " " + parts[2]
                val timeParts = parts[1].split(":")
                // Calendar.HOUR runs 0 to 11 and AM_PM picks the half, so "12:30 PM" sets HOUR 0
                // with PM, which is half past noon, while "12:30 AM" is half past midnight.
                timeCalendar[Calendar.HOUR] = timeParts[0].toInt() % 12
                timeCalendar[Calendar.AM_PM] = if (parts[2].equals("PM", ignoreCase = true)) Calendar.PM else Calendar.AM
                timeCalendar[Calendar.MINUTE] = timeParts[1].toInt()
            } catch (e: Exception) {
                // parsing error ignore
            }
            tempTime.set(timeTV.text.toString())
        }

        timeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_clock, 0, 0, 0)
        BackgroundUtil.applyInputViewStateBackground(
            timeTV,
            color,
            color,
            color
        )
        timeTV.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        ZDUIUtil.setTextViewDrawableColor(timeTV, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

        // Only an empty stored value triggers the report, so the defaults are sent as if picked;
        // date, time and zone are joined with spaces in the order the split at the top of bind()
        // reads them back.
        if(chatLayout!!.value.isEmpty()) {
            if(tempTime.get().isNotEmpty() && tempDate.get().isNotEmpty() && tempZone.get().isNotEmpty()) {
                val value = tempDate.get() + " " + tempTime.get() + " " + tempZone.get()
                ZDChatActionUtil.onInputValue(actionListener, chatModel!!, layout!!, "onDatePicked", value)
            }
        }
    }
}
