/*
 * Declares the calls a list binder makes to its list screen: inserting, updating and removing
 * rows, clearing, reloading, searching, expanding, paging and scrolling.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** What a list binder asks of its list screen. */
interface ZPlatformOnListUIHandler : ZPlatformOnUIHandler {
    fun insertData(data: ZPlatformContentPatternData)
    fun insertData(data: ZPlatformContentPatternData, position: Int)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int)
    fun updateData(data: ZPlatformContentPatternData)
    fun updateData(data: ZPlatformContentPatternData, position: Int)
    fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData)
    fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>)
    fun removeData(data: ZPlatformContentPatternData)
    fun removeData(data: List<ZPlatformContentPatternData>)
    fun clearData()
    /** Loads the rows again. */
    fun refresh()
    /**
     * animate picks whether the expand or collapse is animated.
     */
    fun setExpanded(expanded: Boolean, animate: Boolean)
    /** Loads the rows for a search text. */
    fun search(query: String?)
    /**
     * Turns asking for further pages on or off.
     */
    fun enableLoadMore(isEnable: Boolean)
    /**
     * scrollSmooth picks an animated scroll over a jump.
     */
    fun scrollToPosition(position: Int, scrollSmooth: Boolean)
}
