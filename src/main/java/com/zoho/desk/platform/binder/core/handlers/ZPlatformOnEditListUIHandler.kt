/*
 * Declares the calls an edit-list binder makes to its form: updating rows, showing or hiding them,
 * redrawing single items, scrolling, reloading and focusing a field.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** What an edit-list binder asks of its form screen. */
interface ZPlatformOnEditListUIHandler : ZPlatformOnUIHandler {
    fun updateData(data: ZPlatformContentPatternData)
    fun updateListItemVisibility(data: List<ZPlatformContentPatternData>, visible: Boolean)
    fun updateListItemVisibility(data: ZPlatformContentPatternData, visible: Boolean)
    fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData)
    fun scrollToPosition(position: Int, animate: Boolean)
    fun refresh()
    /**
     * Focuses the item with key in the row with uniqueId.
     */
    fun requestFocusListItemUI(uniqueId: String, key: String)
}
