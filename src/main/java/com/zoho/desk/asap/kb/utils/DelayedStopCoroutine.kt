/*
 * Suspends for 500 ms, then, if a stop is still pending on the shared speech object, runs the play
 * toggle and clears the pending flag.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import kotlinx.coroutines.delay

internal class DelayedStopCoroutine(
        private val speech: TextToSpeechImpl,
        private val uiHandler: ZPlatformOnDetailUIHandler?
) {
    suspend fun run() {
        delay(500)
        if (speech.isStopPending) {
            speech.togglePlayAndPause(true, handler = uiHandler)
            speech.isStopPending = false
        }
    }
}
