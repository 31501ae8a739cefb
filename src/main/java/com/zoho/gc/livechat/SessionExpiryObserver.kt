/*
 * Observes session state for an AttachmentFragment host. When SESSION_EXPIRED arrives, it shows a
 * short toast, clears the stored chat data keyed by the bot id or flow id, and removes the child
 * fragment tagged "chatTag".
 */
package com.zoho.gc.livechat

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.Observer
import app.chat2.ChatUtils
import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.util.ZDGCSessionInfo

/**
 * Watches the chat's session state: an expired session's data is cleared and its chat list goes.
 */
class SessionExpiryObserver(private val host: AttachmentFragment) : Observer<ZDGCSessionInfo> {

    override fun onChanged(info: ZDGCSessionInfo) {

        if (info == ZDGCSessionInfo.SESSION_EXPIRED) {
            Toast.makeText(
                host.context,
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SESSION_EXPIRED),
                Toast.LENGTH_SHORT
            ).show()

            // The clear key follows usesBot: botId when true, flowId otherwise.
            val s = if (host.usesBot) host.botId else host.flowId

            // requireContext throws if the host is detached, while the toast above reads
            // host.context.
            val context: Context = host.requireContext()
            ChatUtils.clearData(s, context, ClearDataListener(host))

            val childFragmentManager = host.getChildFragmentManager()
            val transaction = childFragmentManager.beginTransaction()

            // Drop the chat screen left over from the expired session
            if (host.getChildFragmentManager().findFragmentByTag("chatTag") != null) {
                // The tagged fragment is cast to ChatFragment so that it can be removed.
                val fragment = host.getChildFragmentManager()
                    .findFragmentByTag("chatTag") as ChatFragment
                transaction.remove(fragment)
            }
            // The commit runs even when no tagged fragment was found, and then it commits an empty
            // transaction.
            transaction.commit()
        }
    }
}
