/*
 * Reacts to each filtered-search result by pushing the message into the activity's adapter and
 * switching between the results list and a not-found panel. It then refreshes the title summary
 * from the activity's unfiltered message.
 */
package com.zoho.desk.conversation.detail

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil

internal class SearchResultObserver(
    private val activity: ZDViewAllActivity,
    private val searchListLayout: ConstraintLayout,
    private val messagesLayout: ConstraintLayout,
    private val resultTextvIew: TextView
) : Observer<Message?> {

    /**
     * A null result skips the list update, but the title summary below still refreshes.
     */
    override fun onChanged(it: Message?) {
        it?.let {
            val outMessage = NewChatModel.OutMessage(it)
            outMessage.isClickable = activity.clickable
            activity.adapter.submitData(outMessage)

            // Counts layouts of the selectable types, leaving out BUTTON layouts whose id is
            // "Skip"; showSelectionSummary counts with the same type list.
            val selectableItems = outMessage.message.layouts.filter {
                       it.type == "CARD" ||
                                (it.type == "BUTTON" && it.id != "Skip") ||
                                it.type == "EMOJI" ||
                                it.type == "URL_BUTTON" ||
                                it.type == "VIDEO" ||
                                it.type == "AUDIO" ||
                                it.type == "IMAGE"
                    }.size
            if (selectableItems > 0) {
                searchListLayout.visibility = View.GONE
                messagesLayout.visibility = View.VISIBLE
            } else {
                searchListLayout.visibility = View.VISIBLE
                messagesLayout.visibility = View.GONE
                // For a query of abc this shows the not-found label followed by "abc" in quotes.
                resultTextvIew.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.RESULT_NOT_FOUND) + " \"${activity.getViewModel().searchQuery.value.toString()}\""
            }
        }
        // Uses the full loaded message rather than the filtered one, so the title keeps counting
        // all items while a search narrows the list.
        activity.getViewModel().messages.value?.let {
            val outMessage = NewChatModel.OutMessage(it)
            outMessage.isClickable = activity.clickable
            activity.showSelectionSummary(outMessage)

        }
    }
}
