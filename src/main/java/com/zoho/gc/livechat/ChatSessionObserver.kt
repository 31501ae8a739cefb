package com.zoho.gc.livechat

import androidx.lifecycle.Observer
import com.zoho.desk.conversation.chat.view.ChatFragment

/**
 * Watches the chat's current session: once there is one, the chat list (the chat UI's
 * ChatFragment, tag "chatTag") shows its messages in the fragment's R.id.chat_container.
 */
class ChatSessionObserver(private val host: AttachmentFragment) : Observer<String> {
    // the list's transaction runs later: a second session id before then would add a second list
    private var adding = false

    override fun onChanged(sessionId: String) {
        val fragments = host.childFragmentManager
        if (sessionId.isEmpty() || adding || fragments.findFragmentByTag("chatTag") != null) return
        adding = true
        val appId = if (host.usesBot) host.botId else host.flowId
        fragments.beginTransaction()
            .add(R.id.chat_container, ChatFragment.newInstance(sessionId, appId), "chatTag")
            .runOnCommit { adding = false }
            .commit()
    }
}
