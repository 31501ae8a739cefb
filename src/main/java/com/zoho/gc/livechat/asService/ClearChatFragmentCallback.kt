/*
 * Once chat data is cleared, restarts the chat in the fragment's view model and removes the child
 * chat fragment tagged "chatTag".
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.gc.gc_base.ZDChatCallback

class ClearChatFragmentCallback(
        private val fragment: GCChatFragment
) : ZDChatCallback.ZDClearDataCallback {
    /**
     * A failed clear is ignored: the chat is not restarted and no fragment is removed.
     */
    override fun onFailed(exception: Exception) {
    }

    override fun onSuccess() {
        fragment.run {
            (viewModel as? GCChatViewModel)?.initChat()
            childFragmentManager.beginTransaction().also {
                // With no tagged fragment, an empty transaction is still committed.
                if (childFragmentManager.findFragmentByTag("chatTag") != null) {
                    val rchatFragment = childFragmentManager.findFragmentByTag("chatTag") as ChatFragment
                    it.remove(rchatFragment)
                }

            }.commit()
        }
    }
}
