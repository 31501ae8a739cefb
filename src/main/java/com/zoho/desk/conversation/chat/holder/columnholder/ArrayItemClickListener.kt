/*
 * Handles a tap on a time zone entry in a list dialog: it hides the soft keyboard, shows and
 * stores the chosen zone on the holder, and, once date and time are also set, reports the combined
 * value as an onDatePicked input before dismissing the dialog.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import com.zoho.desk.conversation.util.ZDFilteredArrayAdapter

internal class ArrayItemClickListener(
    private val arrayAdapter: ZDFilteredArrayAdapter,
    private val listView: ListView,
    private val holder: DateTimeColumnHolder
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, item: Int) {
        val timeZone = (arrayAdapter.items[item]) as String

        val imm =
            listView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = listView.windowToken
        imm.hideSoftInputFromWindow(view, 0)
        holder.timeZoneView.text = timeZone
        holder.tempZone.set(timeZone)

        // The value is sent only when both parts are non-empty; for date D, time T and zone Z it
        // is "D T Z", otherwise the zone just waits for them.
        if (holder.tempTime.get().isNotEmpty() && holder.tempDate.get().isNotEmpty()) {
            val finalDateTimeValue =
                "${holder.tempDate.get()} ${holder.tempTime.get()} ${holder.tempZone.get()}"
            ZDChatActionUtil.onInputValue(
                holder.actionListener,
                holder.chatModel!!,
                holder.layout!!, "onDatePicked",
                finalDateTimeValue
            )
        }

        dialogInterface?.dismiss()
    }
}
