/*
 * Routes a click by the integer kind to one of three actions, casting the untyped owner and
 * payload to that branch's types. It selects a button's layout, opens an attachment preview, or
 * scrolls the chat list to the bottom. Any kind other than 0 or 1 falls to the scroll branch.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.desk.conversation.util.ZDUtil
import java.io.File

internal class ChatClickListener(
    val kind: Int,
    val owner: Any,
    val payload: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // No isPressed check here, so a click performed from code also selects the layout.
            0 -> {
                val holder = owner as ButtonViewHolder
                val model = payload as NewChatModel
                ZDChatActionUtil.onLayoutSelected(
                    holder.actionListener, model,
                    holder.layout!!, holder.chatLayout!!
                )
            }

            1 -> {
                val holder = owner as AttachmentPreviewHolder2
                val acceptedType = payload as String
                // The file path and progress are read back out of the chat layout, so chatLayout
                // must be set or the assertion throws.
                val (filePath, progress) = AttachmentPreviewHolder2.parseLayoutValue(holder.chatLayout!!)
                // The attachment opens only while progress is between 1 and 100: for example 0
                // does nothing and 50 opens it. A non-numeric progress throws ClassCastException.
                if ((progress as Number).toInt() in 1..100) {
                    val file = File(filePath)
                    ZDUtil.openDetailView(
                        holder.itemView.context,
                        file,
                        acceptedType
                    )
                }
            }

            else -> {
                val recyclerView = owner as RecyclerView
                val chatFragment = payload as ChatFragment
                ChatFragment.scrollToBottom(recyclerView, chatFragment, v)
            }
        }
    }
}
