/*
 * Opens tapped links in a custom tab; the TextView's context must be an Activity, and a null link
 * is passed as empty.
 */
package com.zoho.desk.conversation.chat.holder

import android.app.Activity
import android.widget.TextView
import com.zoho.desk.conversation.chat.util.ZDUtil

internal class LinkClickHandler(private val view: TextView) :ZDUtil.ClickableLinkMovementMethod.LinkClickCallback {
    override fun onUrlClick(link: String?) {
        ZDUtil.openCustomTab(view.context as Activity,link?:"")
    }
}
