/*
 * Asks the web view binder for plain text and, in its callback, updates the text-to-speech state
 * held in the shared TextToSpeechImpl. The value sent to the binder depends on the stored theme
 * and on readiness, and any non-empty html returned replaces the stored content id. When there is
 * no saved instance state and speech is enabled, the speech text is set and the listen segment is
 * shown. After a theme change it either restarts autoplay or highlights the last spoken word
 * again, then records the current theme. If search text is present, it resets the page indicator
 * and runs word highlighting on the main thread, then updates the indicator and scroll position
 * from the match count.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WebContentTextCoroutine(
    private val ttsImpl: TextToSpeechImpl,
    private val detailHandler: ZPlatformOnDetailUIHandler?
) {

    fun run() {
        val handler = detailHandler
        // The theme check is tested first, so a theme mismatch sends an empty string even when
        // isReady is true.
        ttsImpl.webViewBinder?.getAsPlainText(
            if (ttsImpl.isDarkTheme != DeskCommonUtil.getInstance().isDarkTheme) ""
            else if (ttsImpl.isReady) ttsImpl.contentId
            else ttsImpl.html
        ) { _content, _html ->
            if (_html.isNotEmpty())
                ttsImpl.contentId = _html
            // A non-null saved state skips this block, so the speech text and listen button are
            // set only when there is no saved state.
            if (handler?.getSavedInstanceState() == null && DeskCommonUtil.getInstance().isTextToSpeechEnabled) {
                ttsImpl.speechUtil?.contentToSpeech = _content.trim()
                ttsImpl.listenButtonDisplayed = true
                ttsImpl.ttsInactiveData?.setHide(false)
                handler?.updateSegmentItemUI(
                    ZPlatformUIProtoConstants.ZPSegmentType.container,
                    ZDPCommonUtil.getInstance(ttsImpl.context).updateViews(ttsImpl.ttsInactiveData)
                )
            }
            // This still compares against the old theme, because the stored theme is updated only
            // inside this branch and again at the end of the callback.
            if (ttsImpl.isDarkTheme != DeskCommonUtil.getInstance().isDarkTheme &&
                DeskCommonUtil.getInstance().isTextToSpeechEnabled
            ) {
                if (!ttsImpl.isReady && ttsImpl.isAutoplay) {
                    ttsImpl.togglePlayAndPause(
                        fromWebView = true,
                        handler = handler
                    )
                } else if (!ttsImpl.isReady && !ttsImpl.isAutoplay && ttsImpl.listenButtonDisplayed) {
                    ttsImpl.webViewBinder?.highLightText(
                        ttsImpl.speechUtil?.speechedWord.orEmpty(),
                        true,
                        ContentHtmlHandler(ttsImpl, handler)
                    )
                }
                ttsImpl.isDarkTheme = DeskCommonUtil.getInstance().isDarkTheme
            }
            CoroutineScope(Dispatchers.Main).launch {
                if (ttsImpl.contentText.isNotEmpty()) {
                    // The search starts from the top: the scroll offset is zeroed and the
                    // indicator is set to 0/0 before highlighting reports the real count.
                    ttsImpl.scrollPosition = 0
                    ttsImpl.webViewBinder?.getAsPlainText(ttsImpl.contentId, onPlainTextFetched = { _, _ -> })
                    ttsImpl.cachedViewData?.setData(ttsImpl.contentText)
                    ttsImpl.pageIndicatorData?.setData("0/0")
                    handler?.updateSegmentItemUI(
                        ZPlatformUIProtoConstants.ZPSegmentType.container,
                        ZDPCommonUtil.getInstance(ttsImpl.context).updateViews(
                            ttsImpl.pageIndicatorData, ttsImpl.cachedViewData
                        )
                    )

                    CoroutineScope(Dispatchers.Main).launch {
                        // The page number is passed minus one, so page 1 is sent as index 0.
                        ttsImpl.webViewBinder?.highLightWords(ttsImpl.contentText, ttsImpl.pageNumber - 1) { totalPages, scrollY ->
                            ttsImpl.apply {
                                currentPage = totalPages
                                // Page indicator shows "current / total"; with no matches it resets to the top
                                pageIndicatorData?.let { indicator ->
                                    if (totalPages == 0) {
                                        pageNumber = 1
                                        scrollTargetData?.key?.let { key ->
                                            handler?.scrollTo(0, 0, true, key)
                                        }
                                    } else if (handler != null) {
                                        ttsImpl.scrollToPosition(handler, scrollY)
                                    }
                                    // For example, pageNumber 2 with 5 matches shows "2 / 5",
                                    // while no matches shows "0 / 0" even though pageNumber was
                                    // reset to 1.
                                    indicator.setData("${if (totalPages != 0) pageNumber else 0} / $totalPages")
                                    handler?.updateSegmentItemUI(
                                        ZPlatformUIProtoConstants.ZPSegmentType.container,
                                        indicator
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // This runs on every callback, including when speech is disabled, so the next call
            // compares against this theme.
            ttsImpl.isDarkTheme =
                DeskCommonUtil.getInstance().isDarkTheme
        }
    }
}
