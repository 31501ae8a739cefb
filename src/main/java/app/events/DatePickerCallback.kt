package app.events

import app.datepicker.DatePickerDialog2
import com.zoho.desk.conversation.chat.holder.columnholder.DateViewHolder
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import com.zoho.desk.conversation.pojo.Layout
import java.util.Locale

/**
 * The date field's picker answer: keeps the date in the holder's calendar, shows it in the
 * layout's display format and sends it as "onDatePicked".
 */
class DatePickerCallback(
    private val holder: DateViewHolder,
    private val displayFormat: String,
    private val layout: Layout
) : DatePickerDialog2.OnDateSetListener {

    /** month is zero-based, as in Calendar; it is shown one-based, e.g. 0 and day 5 as "01", "05". */
    override fun onDateSet(view: DatePickerDialog2?, year: Int, month: Int, dayOfMonth: Int) {
        holder.calendar.set(year, month, dayOfMonth)
        val formatted = displayFormat.replace("yyyy", year.toString())
            .replace("MM", String.format(Locale.US, "%02d", month + 1))
            .replace("dd", String.format(Locale.US, "%02d", dayOfMonth))
        holder.dateView.text = formatted
        ZDChatActionUtil.onInputValue(holder.actionListener, holder.chatModel!!, layout, "onDatePicked", formatted)
    }
}
