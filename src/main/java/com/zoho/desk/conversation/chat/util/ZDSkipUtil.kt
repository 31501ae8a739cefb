/*
 * Renders a bot message's skip button and reports skips to the chat action listener. The skipped
 * state comes from a GC_SKIPPED entry in the message's meta JSON. skipButton uses that state to
 * pick the label, visibility and colours. Its click handler calls onSkipped, which sends an
 * "onMessageSkipped" action with an empty map.
 */
package com.zoho.desk.conversation.chat.util

import android.graphics.Color
import android.view.View
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Util class for handling actions related to bot's skip button
 */
internal class ZDSkipUtil {
    companion object {

        /**
         * Method to set up skip button
         * @param skipView skip button's [MaterialButton]
         * @param messageModel current message model
         * @param layoutDetail skip message's layout
         * @param actionListener chat action interface's listener
         */
        fun skipButton(
            skipView: MaterialButton,
            messageModel: NewChatModel,
            layoutDetail: Layout,
            actionListener: ZDChatActionsInterface
        ) {
            // The layout content must be a JSON object with a "text" key, and with a "value" key
            // once skipped; org.json throws if parsing or the lookup fails.
            val contentObject = JSONObject(layoutDetail.content)
            val selected = messageModel.isSkipped()
            skipView.text = contentObject.getString(if (selected) "value" else "text")
            // A skipped button stays visible to show the chosen value even after the model stops
            // being clickable. A button that was not skipped shows only while the model is
            // clickable.
            skipView.visibility = if (!selected && !messageModel.isClickable)
                View.GONE else View.VISIBLE
            skipView.isSelected = selected
            skipView.setBackgroundColor(
                if (selected) ZDThemeUtil.getColor(
                    ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                )
                else Color.TRANSPARENT
            )
            skipView.setTextColor(
                ZDThemeUtil.getColor(
                    if (selected)
                        ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY else ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                )
            )
            skipView.rippleColor = ZDUIUtil.getTintColorList(
                ZDThemeUtil.getColorWithAlpha(
                    ZDThemeUtil.ZDColorEnum.COLOR_ACCENT, 0.1f
                )
            )
            skipView.strokeColor = ZDUIUtil.getTintColorList(
                ZDThemeUtil.getColor(
                    ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                )
            )
            // selected is captured when the button is bound, but isClickable is read at click
            // time. Turning off clickability first keeps a second tap from sending another skip.
            skipView.setOnClickListener {
                if (messageModel.isClickable && !selected) {
                    skipView.isClickable = false
                    onSkipped(actionListener, messageModel)
                }
            }
        }

        fun onSkipped(actionListener: ZDChatActionsInterface, messageModel: NewChatModel) {
            actionListener.onAction(
                messageModel.message.chat.sessionId,
                messageModel.message.chat.messageId,
                "onMessageSkipped",
                hashMapOf()
            )
        }

        @JvmName("isSkippedModel")
        fun isSkipped(model: NewChatModel): Boolean = model.isSkipped()

        @JvmName("isSkippedMessage")
        fun isSkipped(message: Message): Boolean = message.isSkipped()

        fun NewChatModel.isSkipped(): Boolean {
            return message.isSkipped()
        }

        /**
         * Reads the GC_SKIPPED flag from the chat's meta array
         */
        fun Message.isSkipped(): Boolean {
            val metaString = chat.meta
            if (metaString.isEmpty()) return false
            // The array is parsed outside the try, so malformed meta throws to the caller, while a
            // bad entry inside the loop ends the scan with false. For example,
            // [{"name":"GC_SKIPPED","value":true}] gives true. Only the first GC_SKIPPED entry
            // counts, and any value other than "true" (in any case) gives false.
            val metaArray = JSONArray(metaString)
            try {
                for (i in 0 until metaArray.length()) {
                    val metaObject = metaArray.getJSONObject(i)
                    if (metaObject.get("name").toString() == "GC_SKIPPED") {
                        return metaObject.get("value").toString().toBoolean()
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }
    }
}
