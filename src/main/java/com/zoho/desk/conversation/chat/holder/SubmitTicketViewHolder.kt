/*
 * Shows a bot message with a call-to-action button below it. The button and the hint label are
 * styled once in init, and their text depends on whether the ASAP hook reports SalesIQ enabled:
 * chat with an agent, or submit a ticket. bindContent sets the bubble background, fills the
 * message from the chat's typeObject JSON and routes button taps through
 * CarouselMenuClickDispatcher.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.text.Html
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.carousel.CarouselMenuClickDispatcher
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import org.json.JSONObject

internal class SubmitTicketViewHolder(
    itemView: View,
    actionListener: ZDChatActionsInterface,
) :
    BaseMessageHolder(itemView, actionListener) {

    companion object {
        val viewType = 0
    }

    val messageText: TextView = itemView.findViewById(R.id.text)
    private val submitButton: MaterialButton = itemView.findViewById(R.id.submit_ticket)

    init {
        // Inside apply, text and setTextColor act on the hint view, while submitButton and
        // messageText refer to the holder's fields.
        itemView.findViewById<TextView>(R.id.hint).apply {
            // Ripple uses the accent colour at 0.1 alpha.
            submitButton.rippleColor = ZDUIUtil.getTintColorList(
                ZDThemeUtil.getColorWithAlpha(
                    ZDThemeUtil.ZDColorEnum.COLOR_ACCENT,
                    0.1F
                )
            )
            submitButton.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
            submitButton.cornerRadius = 15
            submitButton.setBackgroundColor(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
            )
            // Labels are chosen when the holder is created, so a change in the hook's setting
            // shows only in holders created afterwards.
            if (ZohoGCUtil.getAsapHook().isSaleIqEnabled()){
                   submitButton.text= ZDResourceUtil.renderLabel(ZDResourceUtil.
                   ZDResourceName.CHAT_WITH_AGENT)
                text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.ASK_AGENT)
            } else {
                submitButton.text=ZDResourceUtil.
                renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT_TICKET)
                text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT_AS_TICKET)
            }
            messageText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        }
    }

    override fun bindContent() {
        ZDColorUtil.applyBubbleBackground(
            model,
            containerView,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
        )

        with(model.message.chat) {
            // typeObject is parsed as JSON; a malformed string throws here.
            with(JSONObject(typeObject)) {
                // Without a message key the text view keeps whatever it already shows.
                if (has("message")) {
                    messageText.text = Html.fromHtml(getString("message"), Html.FROM_HTML_MODE_LEGACY).trim()
                }
            }
        }


        // The listener is set on every bind and gets the constant 5 and this holder.
        submitButton.setOnClickListener(
            CarouselMenuClickDispatcher(
                5,
                this
            )
        )
    }

    /**
     * Nothing is refreshed; all content is set in bindContent.
     */
    override fun refresh() {
    }
}
