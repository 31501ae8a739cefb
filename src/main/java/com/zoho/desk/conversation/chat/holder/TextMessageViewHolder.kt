/*
 * Binds a plain TEXT chat message into the shared message container and shows its message string
 * as unformatted text on a left-bubble background.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.view.View
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

internal class TextMessageViewHolder(
    itemView: View,
    actionListener: ZDChatActionsInterface,
) :
    BaseMessageHolder(itemView, actionListener) {

    private val text: TextView = itemView.findViewById(R.id.text)
    override fun bindContent() {
        val container = containerView
        // When the container holds more than one child, the first one is removed; at most one
        // child is removed per bind.
        if (container.childCount > 1) {
            container.removeViewAt(0)
        }
        // The container background is cleared and the bubble is applied to the text view alone, so
        // it wraps only the text.
        container.background=null
        val model = model
        with(model.message.chat) {
            with(JSONObject(typeObject)) {
                // Other chat types, or a missing message key, leave the text unchanged and without
                // a bubble.
                if ((type == "TEXT") && has("message")) {
                    val message = getString("message")
                    text.text = message
                    text.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                    ZDColorUtil.applyBubbleBackground(
                        model,
                        text,
                        ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                    )
                }
            }
        }

    }

    override fun refresh() {
    }
}
