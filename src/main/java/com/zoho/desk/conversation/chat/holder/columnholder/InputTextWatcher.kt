/*
 * Reports each edit of an input box to the owner's action listener as an onTextChanged action
 * carrying the layout id and the new text.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.text.Editable
import android.text.TextWatcher

class InputTextWatcher(private val owner: InputBoxViewHolder) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val editChatModel = owner.chatModel!!
        // Edits are ignored once the model is no longer clickable.
        if (!editChatModel.isClickable) return
        val editChatLayout = owner.chatLayout
        // Text equal to the value already held in chatLayout fires no action.
        if (editChatLayout?.value != s.toString()) {
            val layoutId = owner.layout?.id ?: ""
            val params = hashMapOf<String, Any>("layoutId" to layoutId, "value" to s.toString())
            val chat = editChatModel.message.chat
            val sessionId = chat.sessionId
            val messageId = chat.messageId
            owner.actionListener.onAction(sessionId, messageId, "onTextChanged", params)
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
