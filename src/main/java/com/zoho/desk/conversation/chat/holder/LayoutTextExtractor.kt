/*
 * Turns a layout into the text shown for it, read from the "text" field of its JSON content. EMOJI
 * prefixes labels.emoji and a space, and unlisted types give an empty string. A CARD also sets a
 * click listener on the holder's textView.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.carousel.CarouselMenuClickDispatcher
import com.zoho.desk.conversation.pojo.Layout
import org.json.JSONObject

class LayoutTextExtractor(val holder: TextChatViewHolder): (Layout) -> String {
    override fun invoke(ly: Layout): String {
        return when (ly.type) {
            "URL_BUTTON", "AUDIO", "IMAGE", "VIDEO", "BUTTON" -> {
                JSONObject(ly.content).getString("text")
            }
            "CARD" -> {
                holder.textView.setOnClickListener(CarouselMenuClickDispatcher(2, holder))
                JSONObject(ly.content).getString("text")
            }
            "EMOJI" -> {
                val layoutData = JSONObject(ly.content)
                val itemData = layoutData.getJSONObject("labels")
                // For example, emoji X and text Thanks give "X Thanks".
                itemData.getString("emoji") + " " + layoutData.getString("text")
            }
            else -> ""
        }
    }
}
