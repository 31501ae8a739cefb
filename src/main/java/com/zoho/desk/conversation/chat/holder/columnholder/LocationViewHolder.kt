/*
 * Holds the text view for a location message, together with the action listener and the chat model
 * it is bound to.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface

class LocationViewHolder(itemView: View, val actionListener: ZDChatActionsInterface): RecyclerView.ViewHolder(itemView) {
    val locationView = itemView.findViewById<TextView>(R.id.location)

    /**
     * This must be assigned before use; reading it earlier throws.
     */
    lateinit var chatModel: NewChatModel

    companion object {
        /**
         * A constant view type value of 0 for this holder.
         */
        const val viewType = 0
    }
}
