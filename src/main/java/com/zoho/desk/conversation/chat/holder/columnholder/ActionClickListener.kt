/*
 * Routes a click to one of three actions chosen by the integer kind, casting the untyped owner and
 * payload to the types that branch needs. The kind is fixed when the listener is built, so one
 * class can serve several views. The attachment and bottom-sheet branches pass work on to
 * ZDChatActionUtil and ZDUIUtil. The rating branch updates the holder's views itself before it
 * reports the action to the holder's action listener.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.LayoutInflater
import android.view.View
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.holder.BaseChatHolder
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil

/**
 * kind 0 is attachment selection, 1 is an "up" rating, 2 opens a bottom sheet. (The platform's
 * toolbar action lives in com.zoho.desk.platform.sdk.ui.classic.screens.ToolbarActionClickListener.) owner and payload must match the kind's casts, or ClassCastException is
 * thrown.
 */
internal class ActionClickListener(
    val kind: Int,
    val owner: Any,
    val payload: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val holder = owner as AttachmentSelectionViewHolder
                val model = payload as NewChatModel
                // Only a click the user pressed selects the layout, and both layout and chatLayout
                // must already be set on the holder or the non-null assertions throw.
                if (v.isPressed) {
                    ZDChatActionUtil.onLayoutSelected(
                        holder.actionListener, model,
                        holder.layout!!, holder.chatLayout!!
                    )
                }
            }

            1 -> {
                val holder = owner as ReactionViewHolder
                val model = payload as Chat
                // The help text is replaced with the thanks label at once, without waiting for any
                // reply to the action below.
                holder.helpText.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                // The opposite button is switched off so that only one rating can be given from
                // this row.
                holder.downButton.run {
                    isClickable = false
                    isEnabled = false
                }
                // The clicked view also stops taking clicks, and its selected state shows the
                // chosen rating, so a second tap sends nothing more.
                v.isClickable = false
                v.isSelected = true
                // The action map carries a single entry, rating set to up, and is sent as
                // rateArticle for the chat's session and message ids.
                hashMapOf<String, Any>(
                    "rating" to "up"
                ).let {
                    holder.actionListener.onAction(
                        model.sessionId,
                        model.messageId,
                        "rateArticle",
                        it
                    )
                }
            }

            2 -> {
                val holder = owner as BaseChatHolder
                val layoutInflater = payload as LayoutInflater
                // The holder's own model, container and action listener are passed along, together
                // with the inflater taken from the payload.
                ZDUIUtil.openBottomSheet(holder.model, layoutInflater, holder.container, true, holder.actionListener)
            }

        }
    }
}
