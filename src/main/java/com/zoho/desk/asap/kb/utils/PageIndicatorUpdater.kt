/*
 * Writes the highlight callback's match count onto the speech object and shows it in the page
 * indicator as current match over count. With no matches the current match is reset to 1, but the
 * text reads 0 / 0. With pageNumber 2 and count 5 it reads 2 / 5.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal class PageIndicatorUpdater(
        private val speech: TextToSpeechImpl,
        private val uiHandler: ZPlatformOnDetailUIHandler?
) : Function2<Int, Int, Unit> {
    override fun invoke(count: Int, total: Int) {
        speech.currentPage = count
        speech.pageIndicatorData?.let { view ->
            if (count == 0){
                speech.pageNumber = 1
            }
            val indicator = (if (count == 0) 0 else speech.pageNumber).toString() + " / " + count
            view.setData(indicator)
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, view)
        }
    }
}
