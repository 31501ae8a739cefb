/*
 * Routes a press on a selectable chat layout to ZDChatActionUtil.onLayoutSelected, passing the
 * holder's action listener, the chat model and the holder's two layout objects. The kind only
 * decides which holder class the holder is cast to, the two branches are otherwise the same, and
 * any other kind does nothing.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel

/**
 * Kind 0 expects a SelectionViewHolder and kind 1 a SelectionViewHolder2, both with a NewChatModel
 * as data. (The option holder's text selection lives in options.OptionTextClickListener.)
 */
class ChatActionClickListener(
    @JvmField val holder: RecyclerView.ViewHolder,
    @JvmField val data: Any,
    @JvmField val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // A kind that doesn't match the holder's class throws ClassCastException here, and
                // a holder whose layout or chatLayout is null throws below.
                val selectionHolder = holder as SelectionViewHolder
                val model = data as NewChatModel
                // Only react to real user presses
                if (v.isPressed) {
                    ZDChatActionUtil.onLayoutSelected(
                        selectionHolder.actionListener,
                        model,
                        selectionHolder.layout!!,
                        selectionHolder.chatLayout!!
                    )
                }
            }
            1 -> {
                val selectionHolder = holder as SelectionViewHolder2
                val model = data as NewChatModel
                if (v.isPressed) {
                    ZDChatActionUtil.onLayoutSelected(
                        selectionHolder.actionListener,
                        model,
                        selectionHolder.layout!!,
                        selectionHolder.chatLayout!!
                    )
                }
            }
        }
    }
}
