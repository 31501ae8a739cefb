/*
 * Handles a tap on one item of a selection list. It first sends an "openDetailView" action
 * carrying the layout type, the item's position and the model's clickable flag, then reports the
 * selection through ZDChatActionUtil.onLayoutSelected. Both calls go to the same action listener,
 * taken from the holder.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.pojo.Layout

class ChatItemClickListener(
    @JvmField val layoutDetail: Layout,
    @JvmField val holder: RecyclerView.ViewHolder,
    @JvmField val hasHeader: Boolean,
    @JvmField val messageModel: NewChatModel,
    @JvmField val kind: Int
) : View.OnClickListener {
    /**
     * Unlike ChatActionClickListener there is no isPressed check, so a click raised in code also
     * triggers both calls.
     */
    override fun onClick(v: View?) {
        // The header row, when present, is not counted in the reported position
        val offset = if (hasHeader) 1 else 0
        when (kind) {
            0 -> {
                val selectionHolder = holder as SelectionViewHolder
                // Example: with a header row and absoluteAdapterPosition 3, the reported position
                // is 2; without a header it stays 3.
                val map = hashMapOf<String, Any>(
                    "type" to layoutDetail.type,
                    "position" to selectionHolder.absoluteAdapterPosition - offset,
                    "isClickable" to messageModel.isClickable
                )
                selectionHolder.actionListener.onAction(
                    messageModel.message.chat.sessionId,
                    messageModel.message.chat.messageId,
                    "openDetailView",
                    map
                )
                ZDChatActionUtil.onLayoutSelected(
                    selectionHolder.actionListener,
                    messageModel,
                    selectionHolder.layout!!,
                    selectionHolder.chatLayout!!
                )
            }

            else -> {
                // Kind 0 means SelectionViewHolder; every other kind is cast to
                // SelectionViewHolder2, which throws if the holder is of another class.
                val selectionHolder = holder as SelectionViewHolder2
                val map = hashMapOf<String, Any>(
                    "type" to layoutDetail.type,
                    "position" to selectionHolder.absoluteAdapterPosition - offset,
                    "isClickable" to messageModel.isClickable
                )
                val sessionId = messageModel.message.chat.sessionId
                val messageId = messageModel.message.chat.messageId
                val actionsInterface = selectionHolder.actionListener
                // In both branches the detail action is sent before the selection is reported.
                actionsInterface.onAction(sessionId, messageId, "openDetailView", map)
                ZDChatActionUtil.onLayoutSelected(
                    actionsInterface,
                    messageModel,
                    selectionHolder.layout!!,
                    selectionHolder.chatLayout!!
                )
            }
        }
    }
}
