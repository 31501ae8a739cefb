/*
 * On click, this dispatches a "transferChat" event for the current message's session and message
 * id and then shows the redirection frame. It chooses "ziaBot" when the message actor's service is
 * "DESK_GC_BOT" and "gcBot" otherwise.
 */
package com.zoho.gc.livechat.asap

import android.view.View
import android.widget.FrameLayout

/**
 * Asks for a transfer to the other bot of the chat fragment [target] and shows [payload].
 */
class TransferChatClickListener(val target: Any, val payload: Any) : View.OnClickListener {
    override fun onClick(v: View?) {

        val fragment = target as ChatFragment2

        val redirectionFrame = payload as FrameLayout

        // A missing actor or service compares as "" and therefore selects "gcBot".
        fragment.viewModel?.let {

            it.messageLiveData.value?.let { message ->

                val botName =
                    if (message.actor?.service ?: "" == "DESK_GC_BOT") "ziaBot" else "gcBot"

                val data = hashMapOf<String, Any>("transferTo" to botName)

                it.dispatchEvent(
                    message.chat.sessionId,
                    message.chat.messageId,
                    "transferChat",
                    data
                )
            }
        }

        // The frame is shown even when no view model or message existed and nothing was
        // dispatched.
        redirectionFrame.visibility = View.VISIBLE
    }
}
