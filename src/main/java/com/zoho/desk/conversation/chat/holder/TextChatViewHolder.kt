/*
 * Binds a single TextView for three chat types, each with primary-on color text on an accent
 * bubble. A LAYOUT chat shows the text pulled from each of its layouts, a TEXT chat shows the
 * "message" field of its JSON, and a LOCATION chat shows "latitude, longitude" and is made
 * clickable. Any other type leaves the text and colors from the previous bind, though the click
 * listener is still cleared. refresh does nothing.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class TextChatViewHolder(view: View, actionListener: ZDChatActionsInterface) :
    BaseChatHolder(view, actionListener) {

    /**
     * Found inside container rather than itemView, so the bound layout must place text_view within
     * the holder's container.
     */
    internal val textView: TextView = container.findViewById(R.id.text_view)

    init {
        // The link color is set once per holder here, not on each bind.
        textView.setLinkTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
    }

    override fun bindContent() {
        val layoutInflater = LayoutInflater.from(itemView.context)
        val message = model.message
        val chat = message.chat
        val layouts = message.layouts
        val showSpecificSheet =
            message.layouts.any { it.arrangement == "carousel" }
        val rowLp =
            object : LinearLayoutManager(itemView.context) {}
        // Clears any listener first, so a recycled holder that last showed a LOCATION does not
        // stay clickable for other types.
        textView.setOnClickListener(null)
        when (chat.type) {
            "LAYOUT" -> {
                // joinToString uses its default ", " separator, so layouts yielding "Hi" and "Pick
                // one" show "Hi, Pick one".
                textView.text = layouts.joinToString {
                    LayoutTextExtractor(this)(it)
                }
                textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
                ZDColorUtil.applyBubbleBackground(model, textView, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            }

            "TEXT" -> {

                textView.text = JSONObject(chat.typeObject).getString("message")
                textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
                ZDColorUtil.applyBubbleBackground(model, textView, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

            }

            "LOCATION" -> {

                val locationObject = JSONObject(chat.typeObject)
                // getString throws JSONException if either key is missing; latitude 12.9 and
                // longitude 80.2 display as "12.9, 80.2".
                textView.text =
                    "${locationObject.getString("latitude")}, ${locationObject.getString("longitude")}"
                textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
                // The listener gets the parsed location JSON and the TextView itself as its two
                // arguments.
                textView.setOnClickListener(ChatClickListener(0, locationObject, textView))
                ZDColorUtil.applyBubbleBackground(model, textView, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

            }
        }
    }

    override fun refresh() {
    }

}
