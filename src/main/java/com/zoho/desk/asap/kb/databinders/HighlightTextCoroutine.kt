package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

/**
 * Highlights the given text in the article web view and scrolls to the highlighted position.
 */
class HighlightTextCoroutine (private val binder: ArticleDetailsBinder,
                              private val searchText: String,
                              private val highlightOption: Boolean,
                              private val handler: ZPlatformOnDetailUIHandler){

    fun execute(){
            // When articleWebViewBinder is null, nothing is highlighted and no scroll happens. The
            // callback's first argument is ignored.
            binder.webViewBinder?.highLightText(searchText, highlightOption) { _, adjustedHighlightOffset, htmlContent ->
                binder.html = htmlContent
                // The stripped HTML is stored on the binder before scrolling to the adjusted
                // offset.
                binder.scrollToPosition(handler,adjustedHighlightOffset)
            }
    }

}
