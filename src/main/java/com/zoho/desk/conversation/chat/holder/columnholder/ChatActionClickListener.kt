package com.zoho.desk.conversation.chat.holder.columnholder

import actions.LayoutActionHelper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel
import options.OptionsView
import util.ItemTextHandler

/**
 * Kind 0 expects a SelectionViewHolder and kind 1 a SelectionViewHolder2, both with a NewChatModel
 * as data. Any other kind expects an option holder with a String as data.
 */
class ChatActionClickListener(
    @JvmField val holder: RecyclerView.ViewHolder,
    @JvmField val data: Any,
    @JvmField val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val selectionHolder = holder as SelectionViewHolder
                val model = data as NewChatModel
                // Only react to real user presses
                if (v.isPressed) {
                    LayoutActionHelper.performLayoutAction(
                        selectionHolder.actionsInterface,
                        model,
                        selectionHolder.layout!!,
                        selectionHolder.chatLayout!!
                    )
                }
            }
            1 -> {
                val selectionHolder = holder as SelectionViewHolder2
                val model = data as NewChatModel
                // Clicks not caused by a user press are ignored here too, as in kind 0.
                if (v.isPressed) {
                    LayoutActionHelper.performLayoutAction(
                        selectionHolder.actionsInterface,
                        model,
                        selectionHolder.layout!!,
                        selectionHolder.chatLayout!!
                    )
                }
            }
            else -> {
                // The holder is cast only to check its type. Just its context is used, along with
                // the selected text.
                val itemHolder: RecyclerView.ViewHolder = holder as OptionsView.OptionsAdapter.OptionViewHolder
                ItemTextHandler.onTextSelected(
                    itemHolder.itemView.context,
                    data as String
                )
            }
        }
    }
}
