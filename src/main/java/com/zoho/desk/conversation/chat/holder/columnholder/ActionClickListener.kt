package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.LayoutInflater
import android.view.View
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.holder.BaseChatHolder
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.screens.onToolbarActionClick
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import chataction.StreamUtil

/**
 * kind 0 is attachment selection, 1 is an "up" rating, 2 opens a bottom sheet, and any other value
 * is a toolbar action. owner and payload must match the kind's casts, or ClassCastException is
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
                // Only clicks made while the view is pressed run the action. A performClick call
                // without a touch is ignored.
                if (v.isPressed) {
                    StreamUtil.perform(
                        holder.actionListener, model,
                        holder.layout!!, holder.chatLayout!!
                    )
                }
            }

            1 -> {
                val holder = owner as ReactionViewHolder
                val model = payload as Chat
                holder.helpText.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                // Both rating buttons are locked after this click, so this holder cannot send a
                // second rating.
                holder.downButton.run {
                    isClickable = false
                    isEnabled = false
                }
                v.isClickable = false
                v.isSelected = true
                hashMapOf(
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
                ZDUIUtil.openBottomSheet(holder.getModel(), layoutInflater, holder.container, true, holder.actionListener)
            }

            else ->  {
                val fragment = owner as ZPlatformBaseFragment
                onToolbarActionClick(fragment , payload as ZPlatformUIProto.ZPAction , v)
            }
        }
    }
}
