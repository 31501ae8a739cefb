/*
 * Adds detail-screen operations to ZPlatformOnUIHandler: scrolling to a position, refreshing,
 * expanding the header and updating header items.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

interface ZPlatformOnDetailUIHandler : ZPlatformOnUIHandler {

    fun scrollTo(
        indexPath: Int,
        scollPosition: Int,
        isSmoothScollRequired: Boolean,
        key: String
    )
    fun refresh()

    fun setExpanded(expanded: Boolean, animate: Boolean = false)
    fun updateHeaderItemUI(data: ZPlatformViewData)
    fun updateHeaderItemUI(data: ArrayList<ZPlatformViewData>)
    /**
     * The default body never invokes result, so callers receive no offset unless an implementation
     * overrides it.
     */
    fun getViewOffsetTop(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, data: ZPlatformViewData? = null, result: (Int?) -> Unit) {
        // no-op by default
    }

}
