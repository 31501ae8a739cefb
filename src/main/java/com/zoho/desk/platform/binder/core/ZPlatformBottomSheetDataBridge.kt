/*
 * Declares the binder contract of a bottom sheet. initialize hands the binder the sheet and
 * navigation handlers and reports readiness or a failure state through its callbacks. Rows then
 * come page by page through getZPlatformListData, and the bind methods fill each row's and
 * section's view data. Afterwards the binder changes the sheet's rows and navigates through the
 * handlers it was given.
 */
package com.zoho.desk.platform.binder.core

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** The binder of a bottom sheet (action sheet, picker, alert): a list in a sheet. */
interface ZPlatformBottomSheetDataBridge : ZPlatformBaseDataBridge {
    fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    /**
     * isLoadMore asks for the page after the rows already given; a failure passes the UI state to
     * show.
     */
    fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    )

    /**
     * Has no default, unlike bindSectionItem, so every sheet binder must supply its rows' view
     * data.
     */
    fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>?
    fun bindSectionItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun getDiffUtil(): ZPlatformDiffUtil? = null
    fun getLoadMoreOffset(): Int = 0
    fun onExpanded() {}
    /** The sheet's new BottomSheetBehavior state. */
    fun onStateChanged(newState: Int) {}
}
