/*
 * Reloads the article's plain text as the speech content, using an empty string when none comes
 * back, then shows the stopped controls and scrolls the detail view to the top.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

internal class OnActionContentCoroutine(
        private val speech: TextToSpeechImpl,
        private val uiHandler: ZPlatformOnDetailUIHandler?
) {
    fun run(){
        speech.webViewBinder?.getAsPlainText(speech.contentId){ content, _ ->
            speech.speechUtil?.contentToSpeech = content ?:""
        }
        speech.showStoppedView(uiHandler)
        speech.scrollTargetData?.let { uiHandler?.scrollTo(0, 0,true, it.key) }
    }

}
