/*
 * Opens a link tapped in a TextView in a custom tab, sending a null URL as an empty string.
 */
package com.zoho.desk.conversation.chat.holder

import android.app.Activity
import android.widget.TextView
import com.zoho.desk.conversation.chat.util.ZDUtil

class LinkClickListener(private val textView: TextView) : ZDUtil.ClickableLinkMovementMethod.LinkClickCallback {
    override fun onUrlClick(url: String?) {
        // Throws ClassCastException if the TextView's context is not an Activity, such as a
        // wrapped context.
        val activity = textView.context as Activity
        ZDUtil.openCustomTab(activity, url ?: "")
    }
}
