/*
 * Receives HTML with a position from a three-argument callback, stores the HTML on the shared
 * speech object and scrolls the detail view to that position.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

internal class ContentHtmlHandler(
        private val speech: TextToSpeechImpl,
        private val uiHandler: ZPlatformOnDetailUIHandler?
) : Function3<Int, Int, String, Unit> {
    override fun invoke(key: Int, index: Int, html: String) {
        speech.html=html
        uiHandler?.run {
            speech.scrollToPosition(this, index)
        }
    }
}
