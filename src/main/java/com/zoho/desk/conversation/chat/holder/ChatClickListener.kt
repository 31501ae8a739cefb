package com.zoho.desk.conversation.chat.holder

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.gc.livechat.asap.ChatFragment2
import org.json.JSONObject
import java.util.Locale

/**
 * The action is chosen by index: 0 opens a location, 1 sends "openKb", and anything else submits
 * typed text. The types of value1 and value2 depend on index, so a mismatch throws
 * ClassCastException.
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
            else -> {
                val editText = value1 as EditText
                val chatFragment = value2 as ChatFragment2
                val message = editText.text.toString()
                // Whitespace-only input is ignored. Otherwise the text is sent untrimmed.
                if (message.trim().isNotEmpty()) {
                    editText.setText("")
                    // With no current message, the field is still cleared and the view disabled,
                    // but nothing is sent.
                    chatFragment.viewModel?.messageLiveData?.value?.let {
                        chatFragment.onAction(
                            it,
                            "submitZiaMessage",
                            hashMapOf("message" to message)
                        )
                    }
                    // Disabled so a second tap cannot resend.
                    view.isEnabled = false
                }
            }
        }
    }
}
