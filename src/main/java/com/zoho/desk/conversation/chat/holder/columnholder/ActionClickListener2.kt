package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View

/**
 * type chooses the action, and data and owner are cast to match it. (The platform's recycler
 * action lives in com.zoho.desk.platform.sdk.ui.classic.recyclerview.RecyclerActionClickListener.) A mismatched pair throws
 * ClassCastException on click.
 */
class ActionClickListener2(
    private val type: Int,
    private val data: Any,
    private val owner: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // Opens the knowledge base article for the given source
            0 -> {
                // Type 0: data is the article URL, and owner's chat supplies the session and
                // message ids.
                val url = data as String
                val holder = owner as ActionButtonViewHolder
                holder.actionListener.onAction(
                    holder.chat.sessionId,
                    holder.chat.messageId,
                    "openKbWithUrl",
                    hashMapOf("source" to url)
                )
            }
        }
    }
}
