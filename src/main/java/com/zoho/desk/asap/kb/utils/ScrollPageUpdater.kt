/*
 * Handles a highlight result made of a match count and a scroll position, and stores the count. If
 * the page indicator is set, a count of none scrolls to the top and resets to the first match;
 * otherwise the view scrolls to the position through scrollToPosition. The indicator then shows 0
 * / 0 or pageNumber / count.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal class ScrollPageUpdater(
        private val speech: TextToSpeechImpl,
        private val uiHandler: ZPlatformOnDetailUIHandler?
) : Function2<Int, Int, Unit> {
    override fun invoke(count: Int, position: Int) {
        speech.currentPage = count
        speech.pageIndicatorData?.let { view ->
            if (count == 0) {
                speech.pageNumber = 1
                speech.scrollTargetData?.key?.let {
                    uiHandler?.scrollTo(0, 0,true, it)
                }
            } else uiHandler?.run { speech.scrollToPosition(this, position) }
            val indicator = (if (count == 0) 0 else speech.pageNumber).toString() + " / " + count
            view.setData(indicator)
            uiHandler?.updateSegmentItemUI(
                    ZPlatformUIProtoConstants.ZPSegmentType.container, view
            )
        }
    }
}
