/*
 * Forwards an action and its child item data to the onClick callback of the adapter's config, and
 * does nothing when that config or its onClick is null.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/** Forwards a nested-recyclerview item action to the external [ZPlatformComponentListener.onClick]. */
internal class ItemActionForwarder(
    private val adapter: PatternListAdapter
) : Function2<ZPlatformUIProto.ZPAction, ZPlatformContentPatternData, Unit> {

    override fun invoke(action: ZPlatformUIProto.ZPAction, childData: ZPlatformContentPatternData) {
        adapter.config?.onClick?.invoke(action, childData)
    }
}
