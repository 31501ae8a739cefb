package com.zoho.desk.asap.kb.databinders

/**
 * Passes the article's plain text to the text-to-speech helper and listens to the button state.
 */
class PlainTextCoroutine (private val binder: ArticleDetailsBinder){

    fun execute(){
            binder.webViewBinder?.getAsPlainText(binder.contentId) { text, _ ->
                binder.speechUtil?.contentToSpeech = text
            }
            // This call sits outside the callback, so it runs even when articleWebViewBinder is
            // null.
            binder.listenButtonState(binder.uiHandler)
    }

}
