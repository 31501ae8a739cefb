/*
 * Given a page count and a position, this scrolls the detail view to that position and shows a
 * "current / total" page indicator.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal class DetailSegmentUpdater(
    private val owner: TextToSpeechImpl,
    private val handler: ZPlatformOnDetailUIHandler?
) : (Int, Int) -> Unit {
    override fun invoke(count: Int, position: Int) {
        handler?.let {
            owner.scrollToPosition(it, position)
        }
        val pageIndicatorData: ZPlatformViewData = owner.pageIndicatorData ?: return
        // With no pages the indicator reads "0 / 0". Otherwise it shows the owner's page number;
        // for example, page 2 of 5 gives "2 / 5".
        val currentNumber = if (count == 0) 0 else owner.pageNumber
        pageIndicatorData.setData(
            "$currentNumber / $count"
        )
        handler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, pageIndicatorData)
    }
}
