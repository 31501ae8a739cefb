package com.zoho.desk.conversation.chat.holder.columnholder

import android.widget.CompoundButton
import com.zoho.desk.conversation.chat.NewChatModel
import chataction.StreamUtil

internal class SelectionCheckedListener(
    val holder: AttachmentSelectionViewHolder,
    val messageModel: NewChatModel
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Setting isChecked while binding also fires this listener. Only changes made while the
        // button is pressed run the action.
        if (buttonView.isPressed) {
            StreamUtil.perform(
                holder.actionListener,
                messageModel,
                holder.layout!!,
                holder.chatLayout!!
            )
        }
    }
}
