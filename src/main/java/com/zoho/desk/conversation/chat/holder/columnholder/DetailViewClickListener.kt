/*
 * Handles a tap on an attachment entry in two steps. It first reports an openDetailView action
 * holding the layout type, the item position and the model's clickability. It then marks the
 * layout as selected through ZDChatActionUtil, using the same parent holder.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.pojo.Layout

internal class DetailViewClickListener(
        val layoutDetail: Layout,
        val parentHolder: AttachmentSelectionViewHolder,
        val hasOffset: Boolean,
        val messageModel: NewChatModel
) : View.OnClickListener {

    override fun onClick(v: View) {
        hashMapOf<String, Any>(
                "type" to layoutDetail.type,
                "position" to (parentHolder.absoluteAdapterPosition - if (hasOffset) 1 else 0),
                "isClickable" to messageModel.isClickable
        ).let { action ->
            messageModel.message.chat.run {
                // The session and message ids come from the model's chat, not from the holder.
                parentHolder.actionListener.onAction(
                        sessionId,
                        messageId,
                        "openDetailView",
                        action
                )
            }
            // Selection runs after the detail action is sent, and it needs the parent holder's
            // layout and chatLayout to be non-null.
            ZDChatActionUtil.onLayoutSelected(
                    parentHolder.actionListener,
                    messageModel,
                    parentHolder.layout!!,
                    parentHolder.chatLayout!!
            )
        }
    }
}
