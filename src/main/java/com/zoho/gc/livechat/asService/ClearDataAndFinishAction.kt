/*
 * Clears stored chat data for the fragment's primary or secondary id, as its flag selects, then
 * finishes the host activity through FinishActivityCallback.
 */
package com.zoho.gc.livechat.asService

import app.chat2.ChatUtils

class ClearDataAndFinishAction(
        private val fragment: GCChatFragment
) : Function0<Unit> {
    override fun invoke() {
        ChatUtils.clearData(
                if (fragment.usePrimaryId) fragment.primaryId else fragment.secondaryId,
                fragment.requireContext(),
                FinishActivityCallback(fragment)
        )
    }
}
