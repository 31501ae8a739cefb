/*
 * On click, hides the group, restores the menu icon and plain text input, shows the reply panel,
 * closes the keyboard and passes the current message to the host's onAction as reInit.
 */
package com.zoho.gc.livechat.asap

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.livechat.R

class ReinitClickListener(
    val group: Group?,
    val icon: ImageView?,
    val input: EditText?,
    val replyPanel: FrameLayout,
    val host: ChatFragment2
) : View.OnClickListener {

    override fun onClick(v: View) {
        host.run {
            group?.visibility = View.GONE
            icon?.setImageResource(R.drawable.zd_menu)
            input?.inputType = InputType.TYPE_CLASS_TEXT
            replyPanel.visibility = View.VISIBLE
            ZDUIUtil.closeKeyBoard(v)
            // If there is no current message, no action is sent, but the view changes above still
            // apply.
            viewModel?.messageLiveData?.value?.let {
                onAction(it, "reInit", hashMapOf())
            }
        }
    }
}
