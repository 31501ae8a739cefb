/*
 * Declares the calls a bottom-sheet binder makes to change its sheet: adding, replacing, redrawing
 * and removing rows, reloading, paging, scrolling and expanding.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** What a bottom-sheet binder asks of its sheet. */
interface ZPlatformOnBottomSheetUIHandler : ZPlatformOnUIHandler {
    fun insertData(data: ZPlatformContentPatternData)
    fun insertData(data: ZPlatformContentPatternData, position: Int)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int)
    fun updateData(data: ZPlatformContentPatternData)
    fun updateData(data: ZPlatformContentPatternData, position: Int)
    fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData)
    fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>)
    /**
     * Targets a row by its uniqueId rather than by its record.
     */
    fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData)
    fun removeData(data: ZPlatformContentPatternData)
    fun removeData(data: List<ZPlatformContentPatternData>)
    fun clearData()
    fun refresh()
    /**
     * Turns asking for further pages on or off.
     */
    fun enableLoadMore(enable: Boolean)
    /**
     * isSmooth picks an animated scroll over a jump.
     */
    fun scrollToPosition(position: Int, isSmooth: Boolean)
    /**
     * Expands or collapses the sheet.
     */
    fun setExpanded(state: Boolean)
}
