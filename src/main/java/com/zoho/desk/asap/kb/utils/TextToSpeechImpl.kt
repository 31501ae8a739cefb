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

/**
 * Holds the speech and view state shared by the action and callback classes in this package. The
 * play-state helpers all go through isPlaying.
 */
internal class TextToSpeechImpl(val context: Context) : PlayPauseToggle {
    var playButtonData: ZPlatformViewData? = null
    var pendingViewData: ZPlatformViewData? = null
    var cachedViewData: ZPlatformViewData? = null
    var scrollTargetData: ZPlatformViewData? = null
    var ttsInactiveData: ZPlatformViewData? = null
    var ttsActiveData: ZPlatformViewData? = null
    var scrollPosition = 0
    var currentPage = 0
    var scrollOffset = 0
    var isSegmentSwitched = false
    var isSegmentOne = false
    var viewHeight = 0
    var isPlaying = false
    var speechUtil: ZDPTextToSpeechUtil? = null
    var isSpeechPending = false
    var speechJob: Job? = null
    var isStopPending = false
    var isAutoplay = false
    var pageIndicatorData: ZPlatformViewData? = null
    var sectionData: ZPlatformViewData? = null
    var webViewBinder: ZDPortalWebViewBinder? = null
    var playIconData: ZPlatformViewData? = null
    var pauseIconData: ZPlatformViewData? = null
    var pageNumber = 1
    var contentText: String = ""
    var contentId: String = ""
    var isReady: Boolean = true
    var speedLabel: String = "${SpeechRate.Normal.rate}x"
    var html: String = ""
    /**
     * Read once when the object is built; a later theme change does not update this field.
     */
    var isDarkTheme: Boolean = DeskCommonUtil.getInstance().isDarkTheme
    var speechRates: ArrayList<SpeechRate> = arrayListOf(
        SpeechRate.Normal,
        SpeechRate.Medium,
        SpeechRate.Fast,
        SpeechRate.Low
    )

    /**
     * Toggle playback; resuming waits briefly before continuing the speech
     */
    fun toggleSpeechJob(uiHandler: ZPlatformOnDetailUIHandler?) {
        // Cancel any pending delayed resume first so rapid taps do not queue several resumes.
        speechJob?.cancel()
        // This flips isPlaying, so the check below sees the new state.
        updatePlayIcon(uiHandler)
        if (!isPlaying) {
            speechUtil?.stop()
        } else {
            // Resume runs on the main thread after a 500 ms delay and is cancelled by the next
            // toggle.
            speechJob = CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                speechUtil?.playPauseResume()
            }
        }
    }

    /**
     * Scroll to the position
     */
    fun scrollToPosition(uiHandler: ZPlatformOnDetailUIHandler?, position: Int) {
        var position = position
        // The incoming position is in dp; multiplying by display density converts it to pixels,
        // then the content offset is added.
        position = (context.resources.displayMetrics.density * position).toInt()
        position = position.plus(scrollOffset)
        val finalPosition = position
        // Past half the view height, scroll so the target sits mid-view. Example: density 2,
        // position 300, offset 40 gives 640; with viewHeight 800 it scrolls to 240. Nearer the top
        // it scrolls to 0.
        if (finalPosition > viewHeight / 2) {
            // Skip a repeat animated scroll to the same target.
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
            uiHandler?.scrollTo(0, 0, true, scrollTargetData?.key!!)
        }
    }

    /**
     * Show the secondary view
     */
    fun showSecondaryView(uiHandler: ZPlatformOnDetailUIHandler?) {
        // Shows the active panel and hides the inactive one, then pushes both views in one update.
        isSegmentSwitched = true
        ttsActiveData?.isHide = false
        ttsInactiveData?.isHide = true
        isSegmentOne = false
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
        // Resets to the idle state: play icon shown, pause icon hidden, ready for a new start.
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
        // Flips the play state. The paused state shows the play arrow and the playing state shows
        // the other icon.
        isPlaying = !isPlaying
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
            current: Boolean,
            uiHandler: ZPlatformOnDetailUIHandler?
    ) {
        // Acts only when speech is playing or play was requested explicitly; otherwise nothing
        // changes.
        if (isPlaying || isActionPlay) {
            speechUtil?.playPauseResume()
            updatePlayIcon(uiHandler)
            // updatePlayIcon has just flipped isPlaying; current forces it back to true.
            if (current) {
                isPlaying = true
            }
        }
    }
}
