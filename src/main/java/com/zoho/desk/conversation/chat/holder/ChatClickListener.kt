package com.zoho.desk.conversation.chat.holder

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.zoho.desk.conversation.pojo.Chat
import org.json.JSONObject
import java.util.Locale

/**
 * The action is chosen by index: 0 opens a location, 1 sends "openKb". (The typed-text submit
 * of the asap chat lives in com.zoho.gc.livechat.asap.SubmitTextClickListener.) The types of
 * value1 and value2 depend on index, so a mismatch throws ClassCastException.
 */
class ChatClickListener(val index : Int, private val value1 : Any, private val value2 : Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when(index) {
            0 -> {
                val locationData = value1 as JSONObject
                val position = value2 as TextView
                position.context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            String.format(
                                Locale.ENGLISH,
                                "geo:%f,%f",
                                locationData.getDouble("latitude"),
                                locationData.getDouble("longitude")
                            )
                        )
                    ))
            }
            1 -> {
                val holder = value1 as ArticleViewHolder
                val chat = value2 as Chat
                holder.actionListener.onAction(
                    chat.sessionId,
                    chat.messageId,
                    "openKb",
                    hashMapOf()
                )
            }
        }
    }
}
