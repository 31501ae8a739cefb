/*
 * Starts reading the article aloud. It asks the web view binder for the plain text of contentId
 * and, when the callback delivers it, hands it to the speech utility, marks speech as playing and
 * starts playback. Meanwhile the play button shows ic_play_one and the detail view scrolls to the
 * top of the scroll target.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.kb.R
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal class OnActionPlayCoroutine(
        private val speech: TextToSpeechImpl,
        private val uiHandler: ZPlatformOnDetailUIHandler?
) {
    fun run() {
        speech.webViewBinder?.getAsPlainText(speech.contentId) { content, _ ->
            speech.speechUtil?.contentToSpeech = content
            speech.isPlaying = true
            speech.speechUtil?.playPauseResume()
        }

        speech.playButtonData?.let {
            it.setImageData(
                    null, DeskCommonUtil.getInstance().getDrawable(
                    speech.context,
                    R.drawable.ic_play_one
            ), null, null
            )
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, it)
        }
        speech.scrollTargetData?.key?.let {
            uiHandler?.scrollTo(0, 0, true, it)
        }
    }

}
