/*
 * Shows either the message input with its icon or a status text, judged by the actors of the first
 * one or two messages in each emitted list; the frame is hidden on every update whatever the
 * outcome.
 */
package com.zoho.gc.livechat.asap

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zoho.desk.conversation.pojo.Message

class ChatVisibilityObserver(
    val frame: FrameLayout,
    val input: EditText,
    val icon: ImageView,
    val statusText: TextView
) : Observer<ArrayList<Message>> {

    companion object {
        private const val IM_TALK = "IM_TALK"
        private const val END_USER = "END_USER"
        private const val AGENT = "AGENT"
    }

    override fun onChanged(list: ArrayList<Message>) {

        // An empty list leaves every actor null, so every check fails and the status text is
        // shown.
        val msg1 = list.getOrNull(0)
        // The second message is only considered when exactly two are given
        val msg2 = if (list.size == 2) list[1] else null

        frame.visibility = View.GONE

        val a1 = msg1?.actor
        val a2 = msg2?.actor

        // True only for exactly two messages, where the first is an END_USER on IM_TALK and the
        // second is either such an end user or an AGENT on ZOHO_DESK.
        val isActiveImChat =
            (a1?.type == END_USER && a1.service == IM_TALK &&
                    a2?.type == END_USER && a2.service == IM_TALK) ||
                    (a1?.type == END_USER && a1.service == IM_TALK &&
                            a2?.type == AGENT && a2.service == "ZOHO_DESK")

        // Any one of these cases is enough to show the input.
        val showInput = isActiveImChat ||
                msg1?.chat?.type == "INFO" ||
                (a1?.type == "BOT" && a1.service == "DESK_ZIA_BOT") ||
                (a1?.type == AGENT && a1.service == "ZOHO_DESK")

        if (showInput) {
            input.visibility = View.VISIBLE
            icon.visibility = View.VISIBLE
            statusText.visibility = View.GONE
        } else {
            input.visibility = View.GONE
            icon.visibility = View.GONE
            statusText.visibility = View.VISIBLE
        }
    }
}
