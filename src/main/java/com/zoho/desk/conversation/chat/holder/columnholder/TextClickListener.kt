package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View

/**
 * Set on the error label of a skipped input: the label takes the tap, so it does not reach the
 * row beneath it.
 */
internal class TextClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
