/*
 * On click, non-blank text is cleared from the EditText and passed untrimmed, with the current
 * message, to the fragment's onAction as "submitZiaMessage"; the clicked view is then disabled.
 */
package com.zoho.gc.livechat.asZia

import android.view.View
import android.widget.EditText

/**
 * Sends the text typed into [target] as "submitZiaMessage" for the Zia chat fragment [payload].
 */
class SubmitZiaMessageClickListener(val target: Any, val payload: Any) : View.OnClickListener {
    override fun onClick(v: View?) {

        val editText = target as EditText

        val fragment = payload as ZiaChatFragment

        val message = editText.text.toString()

        // Whitespace-only input does nothing: the field keeps its text and the view stays enabled.
        if (message.trim().isNotEmpty()) {

            editText.setText("")

            fragment.viewModel?.let {

                it.messageLiveData.value?.let {


                    val data = hashMapOf<String, Any>(
                        "message" to message
                    )

                    fragment.onAction(it, "submitZiaMessage", data)
                }
            }

            // The view is disabled even when no view model or current message existed and so
            // nothing was sent; a null view throws here.
            v!!.isEnabled = false
        }
    }
}
