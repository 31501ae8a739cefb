package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.SpeechRate
import com.zoho.desk.asap.common.utils.ZDPTextToSpeechUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

/**
 * The article reader (text to speech) and the find in article of the article screen, which
 * ArticleDetailsBinder delegates to TextToSpeechImpl: the items they update, their state and the
 * steps the screen calls.
 */
interface PlayPauseToggle {
    /** The scroll view of the article, scrolled to the word read or found. */
    var scrollTargetData: ZPlatformViewData?
    var webView: ZPlatformViewData?
    var webViewBinder: ZDPortalWebViewBinder?
    /** The listen button, shown while the reader is idle (listenButtonDisplayed). */
    var ttsInactiveData: ZPlatformViewData?
    /** The player (play/pause, restart, speed, close), shown while reading. */
    var ttsActiveData: ZPlatformViewData?
    var playButtonData: ZPlatformViewData?
    var speechRateButtonView: ZPlatformViewData?
    var buttonContentWrapperView: ZPlatformViewData?
    /** The find bar, its input and its "match / matches" label. */
    var inArticleView: ZPlatformViewData?
    var cachedViewData: ZPlatformViewData?
    var pageIndicatorData: ZPlatformViewData?

    var speechUtil: ZDPTextToSpeechUtil?
    var isPlaying: Boolean
    var listenButtonDisplayed: Boolean
    var isStopPending: Boolean
    var onPauseCalled: Boolean
    var speedLabel: String
    val speechRates: ArrayList<SpeechRate>
    /** The text searched in the article, and the article's text and html as the web view last gave them. */
    var contentText: String
    var contentId: String
    var html: String
    var viewHeight: Int
    /** Whether the reader's bar is shown: reading is enabled and the article's text is in the reader. */
    val isTextToSpeechAvailable: Boolean
    /** Whether the find bar is open. */
    var isInArticleSearchAvailable: Boolean

    /**
     * Pauses while reading, or resumes/starts when isActionPlay. fromWebView keeps the reader
     * marked as playing (a restart after the web view reloaded).
     */
    fun togglePlayAndPause(isActionPlay: Boolean = false, fromWebView: Boolean = false, handler: ZPlatformOnDetailUIHandler?)

    /** Pauses (resume false) or resumes reading as the screen leaves or comes back. */
    fun resumePause(handler: ZPlatformOnDetailUIHandler?, resume: Boolean)

    /** Scrolls the article to a position (dp) of its content. */
    fun scrollToPosition(uiHandler: ZPlatformOnDetailUIHandler?, position: Int)

    /** The reader back to its listen button. */
    fun listenButtonState(handler: ZPlatformOnDetailUIHandler?)

    /** Stops reading and opens the find bar. */
    fun textToSpeechInitialStage(handler: ZPlatformOnDetailUIHandler?)

    /** Opens the find bar. */
    fun inArticleState(handler: ZPlatformOnDetailUIHandler?)

    /** The reader's and the find bar's taps. */
    fun onAction(actionKey: String, handler: ZPlatformOnDetailUIHandler?)

    /** The text of the find bar changed. */
    fun onTextChange(handler: ZPlatformOnDetailUIHandler?, text: String?)

    /** The article's content is in the web view. */
    fun onWebContentLoaded(handler: ZPlatformOnDetailUIHandler?)

    /** The KB language changed: reading stops and the speed and search start over. */
    fun localeChanged(handler: ZPlatformOnDetailUIHandler?)
}
