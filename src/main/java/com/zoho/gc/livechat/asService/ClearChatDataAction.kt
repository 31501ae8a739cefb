/*
 * Clears stored chat data for the fragment's primary or secondary id, as its flag selects, and
 * passes the outcome to ClearChatFragmentCallback.
 */
package com.zoho.gc.livechat.asService

import app.chat2.ChatUtils

class ClearChatDataAction(
        private val fragment: GCChatFragment
) : Function0<Unit> {
    override fun invoke() {
        ChatUtils.clearData(
                if (fragment.usePrimaryId) fragment.primaryId else fragment.secondaryId,
                fragment.requireContext(),
                ClearChatFragmentCallback(fragment)
        )
    }
}
