/*
 * Fetches plain text for ttsImpl.contentId from the web view binder and stores it as the speech
 * text.
 */
package com.zoho.desk.asap.kb.utils

internal class InitialPlainTextCoroutine(
    private val ttsImpl: TextToSpeechImpl
) {

    fun run() {
        ttsImpl.webViewBinder?.getAsPlainText(ttsImpl.contentId, onPlainTextFetched = { _content, _ ->
            ttsImpl.speechUtil?.contentToSpeech = _content
        })
    }
}
