/*
 * Holds the state of an article's read-aloud bar and find-in-article bar, reacts to their action
 * keys in onAction, and pushes the changed view data to the detail UI handler. Play and pause go
 * through updatePlayIcon, which flips isPlaying, and through the speech utility. Search passes
 * text to the web view binder together with small callback objects, which write the match count,
 * the current match and the scroll position back into this object's fields. Those helpers read the
 * view data fields directly, so scrollTargetData, playButtonData and pageIndicatorData must be set
 * before the actions that use them.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.SpeechRate
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDPTextToSpeechUtil
import com.zoho.desk.asap.kb.R
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TextToSpeechImpl(val context: Context) : PlayPauseToggle {
    override var playButtonData: ZPlatformViewData? = null
    var pendingViewData: ZPlatformViewData? = null
    override var cachedViewData: ZPlatformViewData? = null
    override var scrollTargetData: ZPlatformViewData? = null
    override var ttsInactiveData: ZPlatformViewData? = null
    override var ttsActiveData: ZPlatformViewData? = null
    /**
     * Last scroll target sent by scrollToPosition, in pixels, so that a repeated request for the
     * same spot is skipped.
     */
    var scrollPosition = 0
    /**
     * Number of find-in-article matches as reported by the highlight callbacks; zero means there
     * is nothing to step through.
     */
    var currentPage = 0
    /**
     * Distance of the web view's top from the top of the scroll view, always stored as a positive
     * number.
     */
    var scrollOffset = 0
    var isSegmentSwitched = false
    override var listenButtonDisplayed = false
    override var viewHeight = 0
    override var isPlaying = false
    override var speechUtil: ZDPTextToSpeechUtil? = null
    var isSpeechPending = false
    /**
     * Pending delayed resume started by toggleSpeechJob; each toggle cancels it first, so quick
     * taps leave at most one resume waiting.
     */
    var speechJob: Job? = null
    override var isStopPending = false
    var isAutoplay = false
    override var pageIndicatorData: ZPlatformViewData? = null
    var sectionData: ZPlatformViewData? = null
    override var webViewBinder: ZDPortalWebViewBinder? = null
    var playIconData: ZPlatformViewData? = null
    var pauseIconData: ZPlatformViewData? = null
    /**
     * One-based index of the highlighted match; it is passed to the binder as pageNumber - 1.
     */
    var pageNumber = 1
    override var contentText: String = ""
    override var contentId: String = ""
    var isReady: Boolean = true
    /**
     * Kept as the rate followed by x, because the speech-rate action finds the current rate by
     * comparing against this exact string.
     */
    override var speedLabel: String = "${SpeechRate.Normal.rate}x"
    override var html: String = ""
    var isDarkTheme: Boolean = DeskCommonUtil.getInstance().isDarkTheme
    /**
     * This order sets the cycle of the speech-rate button, and the first entry is the rate that
     * localeChanged returns to.
     */
    override var speechRates: ArrayList<SpeechRate> = arrayListOf(
        SpeechRate.Normal,
        SpeechRate.Medium,
        SpeechRate.Fast,
        SpeechRate.Low
    )

    /**
     * Toggle playback; resuming waits briefly before continuing the speech
     */
    fun toggleSpeechJob(uiHandler: ZPlatformOnDetailUIHandler?) {
        speechJob?.cancel()
        // updatePlayIcon flips isPlaying first, so the branch below tests the new state: speech
        // stops when it became false and otherwise resumes after 500 ms.
        updatePlayIcon(uiHandler)
        if (!isPlaying) {
            speechUtil?.stop()
        } else {
            speechJob = CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                speechUtil?.playPauseResume()
            }
        }
    }

    /**
     * Scroll to the position
     */
    override fun scrollToPosition(uiHandler: ZPlatformOnDetailUIHandler?, position: Int) {
        var position = position
        // The position is scaled by screen density and then shifted by the web view's offset
        // inside the scroll view.
        position = (context.resources.displayMetrics.density * position).toInt()
        position = position.plus(scrollOffset)
        val finalPosition = position
        // Example: density 2, position 300 and scrollOffset 100 give 700. With viewHeight 800 that
        // is past half the height, 400, so the view scrolls to 300 and the spot lands in the
        // middle. Both branches need scrollTargetData set, since its key is asserted non-null.
        if (finalPosition > viewHeight / 2) {
            if (scrollPosition == finalPosition) {
                return
            }
            scrollPosition = finalPosition
            uiHandler?.scrollTo(
                    0,
                    finalPosition - viewHeight / 2,
                    true,
                    scrollTargetData?.key!!
            )
        } else {
            // Spots within the top half of the screen scroll to the very top, and scrollPosition
            // is not updated here.
            uiHandler?.scrollTo(0, 0, true, scrollTargetData?.key!!)
        }
    }

    /**
     * Show the secondary view
     */
    fun showSecondaryView(uiHandler: ZPlatformOnDetailUIHandler?) {
        // Marks the playing bar as shown, which keeps isTextToSpeechAvailable true after
        // listenButtonDisplayed is cleared below.
        isSegmentSwitched = true
        ttsActiveData?.isHide = false
        ttsInactiveData?.isHide = true
        listenButtonDisplayed = false
        uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.container,
                ZDPCommonUtil.getInstance(context)
                        .updateViews(ttsActiveData, ttsInactiveData)
        )
    }

    /**
     * Show the stop view
     */
    fun showStoppedView(uiHandler: ZPlatformOnDetailUIHandler?) {
        isPlaying = false
        pauseIconData?.isHide = true
        playIconData?.isHide = false
        isReady = true
        uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.container,
                ZDPCommonUtil.getInstance(context).updateViews(
                        pauseIconData, playIconData
                )
        )
    }

    /**
     * Update the play icon
     */
    fun updatePlayIcon(uiHandler: ZPlatformOnDetailUIHandler?) {
        isPlaying = !isPlaying
        // When not playing, the button shows the play arrow; when playing, it shows ic_play_one.
        playButtonData?.let { buttonData ->
            val drawable = if (!isPlaying) DeskCommonUtil.getInstance()
                    .getDrawable(context, R.drawable.ic_baseline_play_arrow_24) else DeskCommonUtil.getInstance()
                    .getDrawable(context, R.drawable.ic_play_one)
            buttonData.setImageData(null, drawable, null, null)

            playButtonData?.let {
                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, it)
            }
        }
    }

    override fun togglePlayAndPause(
            isActionPlay: Boolean,
            fromWebView: Boolean,
            handler: ZPlatformOnDetailUIHandler?
    ) {
        // Nothing happens when speech is stopped unless play was asked for, so a pause request on
        // a stopped reader is ignored.
        if (isPlaying || isActionPlay) {
            speechUtil?.playPauseResume()
            updatePlayIcon(handler)
            // updatePlayIcon has just flipped isPlaying; fromWebView forces it back to true.
            if (fromWebView) {
                isPlaying = true
            }
        }
    }

    override var webView: ZPlatformViewData? = null
    override var speechRateButtonView: ZPlatformViewData? = null
    override var buttonContentWrapperView: ZPlatformViewData? = null
    override var inArticleView: ZPlatformViewData? = null
    override var onPauseCalled = false
    override var isInArticleSearchAvailable = false
    override val isTextToSpeechAvailable: Boolean
        get() = DeskCommonUtil.getInstance().isTextToSpeechEnabled && (listenButtonDisplayed || isSegmentSwitched) &&
                !isInArticleSearchAvailable

    override fun resumePause(handler: ZPlatformOnDetailUIHandler?, resume: Boolean) {
        // Only a pause by the screen is resumed by it, so a pause by the user stays.
        onPauseCalled = !resume
        // Resuming passes isActionPlay true; pausing passes false, so a pause only acts if speech
        // is playing.
        togglePlayAndPause(isActionPlay = resume, handler = handler)
    }

    override fun listenButtonState(handler: ZPlatformOnDetailUIHandler?) {
        // The next listen starts again from the title with the whole text.
        speechUtil?.reset()
        InitialPlainTextCoroutine(this).run()
        showStoppedView(handler)
        isSegmentSwitched = false
        listenButtonDisplayed = DeskCommonUtil.getInstance().isTextToSpeechEnabled
        ttsInactiveData?.isHide = !listenButtonDisplayed
        ttsActiveData?.isHide = true
        // This must follow the two flag updates above, because isTextToSpeechAvailable reads
        // listenButtonDisplayed and isSegmentSwitched.
        buttonContentWrapperView?.isHide = !isTextToSpeechAvailable
        playButtonData?.setImageData(drawable = DeskCommonUtil.getInstance().getDrawable(context, R.drawable.ic_baseline_play_arrow_24))
        handler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.container,
                ZDPCommonUtil.getInstance(context).updateViews(ttsInactiveData, ttsActiveData, buttonContentWrapperView, playButtonData)
        )
    }

    override fun textToSpeechInitialStage(handler: ZPlatformOnDetailUIHandler?) {
        listenButtonState(handler)
        // Runs after the listen state so that the find bar's hiding of the reader bar takes
        // effect.
        inArticleState(handler)
    }

    override fun inArticleState(handler: ZPlatformOnDetailUIHandler?) {
        // The find bar takes the place of the reader's bar.
        isInArticleSearchAvailable = true
        inArticleView?.isHide = false
        buttonContentWrapperView?.isHide = true
        handler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.container,
                ZDPCommonUtil.getInstance(context).updateViews(inArticleView, buttonContentWrapperView)
        )
        // Focuses the item keyed by cachedViewData, the same view whose data zpCloseItem clears.
        cachedViewData?.let { handler?.requestFocusItemUI(it.key) }
    }

    override fun onAction(actionKey: String, handler: ZPlatformOnDetailUIHandler?) {
        when (actionKey) {
            "zpTtsListen" -> {
                // isReady is cleared on listen and set back by showStoppedView.
                isReady = false
                showSecondaryView(handler)
                OnActionPlayCoroutine(this, handler).run()
            }
            "zpTtsPlay" -> toggleSpeechJob(handler)
            "zpTtsReset" -> {
                speechUtil?.reset()
                OnActionContentCoroutine(this, handler).run()
            }
            "zpTtsSpeechRate" -> {
                // Normal, Medium, Fast, Low, then Normal again.
                val next = speechRates[(speechRates.indexOfFirst { "${it.rate}x" == speedLabel } + 1) % speechRates.size]
                // If speedLabel matches no rate, indexOfFirst gives -1, so the cycle restarts at
                // index 0, Normal. From Low at index 3, (3 + 1) % 4 also gives 0.
                speedLabel = "${next.rate}x"
                speechUtil?.changeSpeechRate(next.rate, isPlaying)
                speechRateButtonView?.let {
                    it.setData(speedLabel)
                    handler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, it)
                }
            }
            "zpTtsCancel" -> listenButtonState(handler)
            "zpUpItem", "zpDownItem" -> if (currentPage > 0) {
                // Past the last match comes the first, before the first the last.
                pageNumber = if (actionKey == "zpDownItem") pageNumber % currentPage + 1
                else if (pageNumber > 1) pageNumber - 1 else currentPage
                // Example: with 3 matches and match 3 shown, down gives 3 % 3 + 1 = 1, and up from
                // 1 gives 3. DetailSegmentUpdater is handed over as the callback for the result.
                webViewBinder?.highLightWords(contentText, pageNumber - 1, DetailSegmentUpdater(this, handler))
            }
            "zpCloseItem" -> {
                // Clears the search and restores the reader bar when speech is available. The flag
                // is reset first because isTextToSpeechAvailable is false while search is on.
                // Highlighting an empty string with PageIndicatorUpdater lets the returned count
                // rewrite the indicator, which reads 0 / 0 when the count is zero.
                isInArticleSearchAvailable = false
                contentText = ""
                pageNumber = 1
                inArticleView?.isHide = true
                cachedViewData?.setData("")
                buttonContentWrapperView?.isHide = !isTextToSpeechAvailable
                webViewBinder?.highLightWords("", 0, PageIndicatorUpdater(this, handler))
                handler?.updateSegmentItemUI(
                        ZPlatformUIProtoConstants.ZPSegmentType.container,
                        ZDPCommonUtil.getInstance(context).updateViews(inArticleView, cachedViewData, buttonContentWrapperView)
                )
            }
        }
    }

    override fun onTextChange(handler: ZPlatformOnDetailUIHandler?, text: String?) {
        contentText = text.orEmpty()
        // Each new search text restarts at the first match; ScrollPageUpdater then records the
        // count and scrolls to the reported position.
        pageNumber = 1
        webViewBinder?.highLightWords(contentText, 0, ScrollPageUpdater(this, handler))
    }

    override fun onWebContentLoaded(handler: ZPlatformOnDetailUIHandler?) {
        WebBackgroundCoroutine(this).run()
        // Positions in the content are offset by where the web view starts in the scroll view.
        handler?.getViewOffsetTop(ZPlatformUIProtoConstants.ZPSegmentType.container, webView) { offset ->
            offset?.let(ScrollOffsetSetter(this))
        }
        // The reader's bar comes with its listen button once the text is in the reader.
        if (DeskCommonUtil.getInstance().isTextToSpeechEnabled && !isSegmentSwitched && !isInArticleSearchAvailable) {
            ttsActiveData?.isHide = true
            buttonContentWrapperView?.isHide = false
            handler?.updateSegmentItemUI(
                    ZPlatformUIProtoConstants.ZPSegmentType.container,
                    ZDPCommonUtil.getInstance(context).updateViews(ttsActiveData, buttonContentWrapperView)
            )
        }
        WebContentTextCoroutine(this, handler).run()
    }

    override fun localeChanged(handler: ZPlatformOnDetailUIHandler?) {
        // Only state is reset here, back to its starting values with the first speech rate; no
        // view data is changed or pushed to the handler.
        speechUtil?.reset()
        isPlaying = false
        isReady = true
        isSegmentSwitched = false
        listenButtonDisplayed = false
        isInArticleSearchAvailable = false
        speedLabel = "${speechRates[0].rate}x"
        contentText = ""
        pageNumber = 1
        currentPage = 0
    }
}
