/*
 * Shows the tags list as chips. getZPlatformListData wraps each tag with its position as the key,
 * and bindListItem writes the tag text into the "zpTag" view. initialize reports success at once
 * and renders list-item segments, without loading anything.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

open class ZDPChipListBaseBinder(var c: Context, var tags: List<String>?) : ZDPortalListBinder(c) {

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Only the first view keyed "zpTag" is filled; non-String data sets null.
        items.find { it.key == "zpTag" }?.apply {
            setData(data.data as? String)
        }
        return items
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        nextPattern: String?,
        isFreshRequest: Boolean
    ) {
        val result = ArrayList<ZPlatformContentPatternData>()
        // Position keys keep duplicate tags apart: ["a","a"] gives keys "0" and "1". tags is read
        // on each call, so a reassigned list shows on the next load.
        tags?.forEachIndexed { index, s ->
            result.add(ZPlatformContentPatternData("$index", s))
        }
        // A null or empty tags list delivers an empty result rather than calling onFail;
        // nextPattern and isFreshRequest are ignored.
        onListSuccess(result)
    }
}
