/*
 * On click, non-blank text is cleared from the EditText and sent untrimmed, with the current
 * message, through the ChatFragment2's onAction as "submitZiaMessage"; the clicked view is then
 * disabled.
 */
package com.zoho.gc.livechat.asap

import android.view.View
import android.widget.EditText

/**
 * Sends the text typed into [value1] as "submitZiaMessage" for the chat fragment [value2].
 */
class SubmitTextClickListener(private val value1: Any, private val value2: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val editText = value1 as EditText
        val chatFragment = value2 as ChatFragment2
        val message = editText.text.toString()
        // Whitespace-only input leaves both the field and the view as they are.
        if (message.trim().isNotEmpty()) {
            editText.setText("")
            // With no view model or current message the field is still cleared and the view
            // disabled, but nothing is sent.
            chatFragment.viewModel?.messageLiveData?.value?.let {
                chatFragment.onAction(
                    it,
                    "submitZiaMessage",
                    hashMapOf<String, Any>("message" to message)
                )
            }
            view.isEnabled = false
        }
    }
}
