/*
 * On click, reports openKbWithUrl with the given source for the chat's session and message through
 * the reaction holder's listener.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import com.zoho.desk.conversation.pojo.Chat

internal class KbLinkClickListener(
    val source:String,
    val holder: ReactionViewHolder,
    val chat:Chat
):View.OnClickListener{
    override fun onClick(v: View) {
        holder.actionListener.onAction(
            chat.sessionId,chat.messageId,
            "openKbWithUrl",
            hashMapOf("source" to source)
        )
    }
}
