/*
 * Keeps its own list of the suggestion rows that a list binder pushes, and after each change asks
 * the suggestion input to redraw its dropdown from that list. Inserts, removals and clears build a
 * new list, while updates keep the rows and only redraw them, so values that the binder changed
 * show up when showSuggestions binds each row again. search and refresh ask the binder for rows
 * matching a query and replace the list with its answer. Each redraw is posted to the view, so
 * showSuggestions runs on the view's thread, and most other list UI calls do nothing here.
 */
package com.zoho.desk.platform.sdk.ui.classic.autocomplete

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.LiveData
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * The list handler of a suggestion input's list binder: the rows it gives (loaded for a search, or
 * inserted) are the input's suggestions.
 */
internal class SuggestionListHandler(
    private val view: SuggestionEditText,
    private val bridge: ZPlatformListDataBridge
) : ZPlatformOnListUIHandler {
    /**
     * The rows last handed on; each change builds a new list and replaces this one, never editing
     * it in place.
     */
    private var rows: List<ZPlatformContentPatternData> = emptyList()

    private fun show(list: List<ZPlatformContentPatternData>) {
        rows = list
        // The posted block reads rows when it runs, not list, so two changes made before it runs
        // both redraw the later rows.
        view.post { view.showSuggestions(rows) }
    }

    override fun insertData(data: ZPlatformContentPatternData) = show(rows + data)
    /**
     * The position is not used and the row goes at the end: rows [a, b] with c inserted at 0
     * become [a, b, c].
     */
    override fun insertData(data: ZPlatformContentPatternData, position: Int) = show(rows + data)
    /**
     * A list insert replaces all rows with data instead of adding to them.
     */
    override fun insertData(data: ArrayList<ZPlatformContentPatternData>) = show(data)
    override fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int) = show(data)
    /**
     * The rows stay the same; redrawing runs bindListItem for each row again, so the binder's new
     * values for a row are shown.
     */
    override fun updateData(data: ZPlatformContentPatternData) = show(rows)
    override fun updateData(data: ZPlatformContentPatternData, position: Int) = show(rows)
    override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) = show(rows)
    override fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>) = show(rows)
    /**
     * List minus removes only the first row equal to data; the list version below removes every
     * row found in the set.
     */
    override fun removeData(data: ZPlatformContentPatternData) = show(rows - data)
    override fun removeData(data: List<ZPlatformContentPatternData>) = show(rows - data.toSet())
    override fun clearData() = show(emptyList())
    /**
     * Searches again with whatever the input holds now.
     */
    override fun refresh() = search(view.text?.toString())
    /**
     * The failure callback is empty, so a failed load leaves the current suggestions as they are.
     */
    override fun search(query: String?) = bridge.getZPlatformListData({ show(it) }, {}, query, false)
    override fun setExpanded(expanded: Boolean, animate: Boolean) {}
    override fun enableLoadMore(isEnable: Boolean) {}
    override fun scrollToPosition(position: Int, scrollSmooth: Boolean) {}
    override fun renderUIState(type: ZPlatformUIProtoConstants.ZPUIStateType, enableAction: Boolean, message: String?) {}
    override fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, itemData: ZPlatformViewData) {}
    override fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, itemData: List<ZPlatformViewData>) {}
    override fun requestFocusItemUI(key: String) {}
    override fun requestPermissions(permissions: Array<String>) {}
    override fun checkPermissions(permissions: Array<String>) {}
    override fun showToast(message: String) = Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
    override fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {}
    override fun <T> observeLiveData(liveData: LiveData<T>, observer: (T) -> Unit) {}
    /**
     * Each call returns a new scope on the main dispatcher, so jobs started through different
     * calls share no scope.
     */
    override fun getViewModelScope(): CoroutineScope = MainScope()
    override fun getSavedInstanceState(): Bundle? = null
}
