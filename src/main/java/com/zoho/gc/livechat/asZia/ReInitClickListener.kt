/*
 * On click, hides the feedback group, resets the options icon and the text input type, shows the
 * input action layout and closes the keyboard. It then sends a "reInit" action to the fragment for
 * the latest message.
 */
package com.zoho.gc.livechat.asZia

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.livechat.R

internal class ReInitClickListener(
    private val feedbackView: Group?,
    private val optionsButton: ImageView?,
    private val inputEditText: EditText?,
    private val inputActionLayout: FrameLayout,
    private val ziaChatFragment: ZiaChatFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        feedbackView?.visibility = View.GONE
        optionsButton?.setImageResource(R.drawable.zd_menu)
        inputEditText?.inputType = InputType.TYPE_CLASS_TEXT
        inputActionLayout.visibility = View.VISIBLE
        ZDUIUtil.closeKeyBoard(view)
        // If the view model or its latest message is null, the UI is still reset but no action is
        // sent.
        ziaChatFragment.viewModel?.messageLiveData?.value?.let { message ->
            ziaChatFragment.onAction(
                message,
                "reInit",
                hashMapOf()
            )
        }
    }
}
