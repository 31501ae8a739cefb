package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/** A tap in a row of a nested list, handed on with the row's record. */
internal class NestedItemClickHandler(
    private val adapter: PatternListAdapter,
    private val data: ZPlatformContentPatternData
) : (ZPlatformUIProto.ZPAction, ZPlatformPatternData) -> Unit {
    override fun invoke(action: ZPlatformUIProto.ZPAction, clicked: ZPlatformPatternData) {
        adapter.config?.onNestedRecyclerViewItemClick?.invoke(action, data)
    }
}
