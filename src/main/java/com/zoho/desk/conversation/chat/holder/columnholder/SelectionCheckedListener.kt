/*
 * Turns a check change on a selection control into a layout selection for the holder it was built
 * with.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.widget.CompoundButton
import com.zoho.desk.conversation.chat.NewChatModel

internal class SelectionCheckedListener(
    val holder: AttachmentSelectionViewHolder,
    val messageModel: NewChatModel
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Checking the box from code during binding leaves the view unpressed, so only a real user
        // toggle reaches onLayoutSelected and rebinding sends no selection.
        if (buttonView.isPressed) {
            ZDChatActionUtil.onLayoutSelected(
                holder.actionListener,
                messageModel,
                holder.layout!!,
                holder.chatLayout!!
            )
        }
    }
}
