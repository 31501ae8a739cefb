/*
 * Shows the value of a date input in a chat layout and keeps calendar in step with it. bindDate
 * needs chatModel and chatLayout set first. With no stored value, it formats a date with the
 * layout's displayFormat, shows it and reports it through onDatePicked. Otherwise it shows the
 * stored value and parses it into calendar.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDDateUtil
import org.json.JSONObject
import java.util.Calendar

/**
 * ViewHolder for Date
 */
class DateViewHolder(view: View, val actionListener: ZDChatActionsInterface) : RecyclerView.ViewHolder(view) {

    val dateView: TextView = itemView.findViewById(R.id.date)
    var chatLayout: ChatLayout? = null
    var layout: Layout? = null
    var chatModel: NewChatModel? = null
    val calendar  = Calendar.getInstance()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    fun bindDate(layout: Layout) {
        // content must parse as JSON. displayFormat is read only in the empty-value branch, where
        // a missing key makes getString throw JSONException.
        val layoutValueObject = JSONObject(layout.content)
        chatModel!!.message.chat
        val isClickable = chatModel!!.isClickable
        dateView.isEnabled = isClickable!!
        dateView.isClickable = isClickable
        // An empty value means nothing has been chosen yet, so the displayed date is also sent to
        // the listener as this input's value.
        if(chatLayout!!.value.isEmpty()){
            val dateDisplayFormat = layoutValueObject.getString("displayFormat")
            val displayDate= ZDDateUtil.getFormattedDate(dateDisplayFormat)
            dateView.text = displayDate
            ZDChatActionUtil.onInputValue(actionListener, chatModel!!, layout, "onDatePicked", displayDate)
        }else{
            dateView.text=chatLayout!!.value
            // Stored value is day/month/year
            val list= chatLayout!!.value!!.split("/")
            val year = list[2].toInt()
            // Calendar months are zero-based, so a stored month of 3 becomes index 2.
            val month = list[1].toInt() - 1
            val day = list[0].toInt()
            calendar.set(year,month,day)
        }
    }



}
