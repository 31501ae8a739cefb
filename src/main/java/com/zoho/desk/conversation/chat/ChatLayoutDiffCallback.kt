/*
 * Diff callback for the buttons of one chat message, where the items are ChatLayout entries
 * matched by id. Their contents also depend on message-level state. The two NewChatModel snapshots
 * supply clickability and chat status, which apply to every layout alike, so a change there marks
 * all items changed. getChangePayload mirrors areContentsTheSame and reports any difference with
 * the single "itemModified" flag.
 */
package com.zoho.desk.conversation.chat

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.zoho.desk.conversation.pojo.ChatLayout

class ChatLayoutDiffCallback(
    private val oldMessage: NewChatModel,
    private val newMessage: NewChatModel,
    private val oldChatLayouts: List<ChatLayout>,  // Pass the layouts to the callback
    private val newChatLayouts: List<ChatLayout>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldChatLayouts.size

    override fun getNewListSize() = newChatLayouts.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldChatLayouts[oldItemPosition].id == newChatLayouts[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldLayout = oldChatLayouts[oldItemPosition]
        val newLayout = newChatLayouts[newItemPosition]
        // messageId is compared here but not in getChangePayload, so a change in messageId alone
        // makes the contents differ while the payload comes back null.
        return oldLayout.isSelected == newLayout.isSelected &&
                oldLayout.messageId == newLayout.messageId &&
                oldLayout.value == newLayout.value &&
                oldMessage.isClickable == newMessage.isClickable&&
                oldMessage.message.chat.status ==newMessage.message.chat.status
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val payload = Bundle()
        val oldLayout = oldChatLayouts[oldItemPosition]
        val newLayout = newChatLayouts[newItemPosition]
        // Compare the selection state of the buttons
        if (oldLayout.isSelected != newLayout.isSelected) {
            payload.putBoolean("itemModified", true)
        }
        // Compare the values of the buttons
        if (oldLayout.value != newLayout.value) {
            payload.putBoolean("itemModified", true)
        }
        //Compare the selectable or not
        if (oldMessage.isClickable != newMessage.isClickable) {
            payload.putBoolean("itemModified", true)
        }
        //Compare the chat status
        if (oldMessage.message.chat.status != newMessage.message.chat.status) {
            payload.putBoolean("itemModified", true)
        }

        // Every difference sets the same key, so the Bundle holds at most one entry, and null
        // means there is no payload.
        return if (payload.size() == 0) null else payload
    }
}
