/*
 * Click listener that makes its button unclickable on the first click, then reports a
 * "submitChoice" action with an empty data map for the bound message's session and message ids.
 */
package com.zoho.desk.conversation.chat.util

import android.view.View
import android.widget.Button
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import java.util.HashMap

internal class SubmitChoiceClickListener(val button: Button, val actionListener: ZDChatActionsInterface, val messageModel: NewChatModel) : View.OnClickListener {
    override fun onClick(obj: View?) {
        // This runs before the callback so that a second tap does not report the choice again;
        // nothing here makes the button clickable again.
        button.isClickable = false
        val data = HashMap<String, Any?>()
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            "submitChoice",
            data
        )
    }
}
