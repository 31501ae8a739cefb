package com.zoho.desk.platform.binder.core

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** The binder of a list or grid screen, and of a list nested in another screen. */
interface ZPlatformListDataBridge : ZPlatformBaseDataBridge {
    fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    /** One page of rows; isLoadMore asks for the page after the rows already given. */
    fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        searchText: String?,
        isLoadMore: Boolean
    )

    /** False when the binder has no header data of its own (the default header pattern is shown). */
    fun getZPlatformListHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ): Boolean = false

    fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>?
    fun bindSectionItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun getDiffUtil(): ZPlatformDiffUtil? = null
    /** Rows left below the last shown one when the next page is asked for; 0 or less: no paging. */
    fun getLoadMoreOffset(): Int = 0
    fun isItemCacheNeeded(): Boolean = false
    fun onListRendered() {}
}
