package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.pojo.Layout
import chataction.StreamUtil

/**
 * Sends an openDetailView action for the layout and then runs the layout's stream action. The
 * holder's layout and chatLayout must be set before a click.
 */
internal class DetailViewClickListener(
        val layoutDetail: Layout,
        val parentHolder: AttachmentSelectionViewHolder,
        val hasOffset: Boolean,
        val messageModel: NewChatModel
) : View.OnClickListener {

    override fun onClick(v: View) {
        hashMapOf(
                "type" to layoutDetail.type,
                "position" to (parentHolder.absoluteAdapterPosition - if (hasOffset) 1 else 0),
                "isClickable" to messageModel.isClickable()
        ).let { action ->
            messageModel.message.chat.run {
                parentHolder.actionListener.onAction(
                        sessionId,
                        messageId,
                        "openDetailView",
                        action
                )
            }
            StreamUtil.perform(
                    parentHolder.actionListener,
                    messageModel,
                    parentHolder.layout!!,
                    parentHolder.chatLayout!!
            )
        }
    }
}
