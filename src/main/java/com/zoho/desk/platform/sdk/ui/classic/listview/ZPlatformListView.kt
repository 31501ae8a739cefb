/*
 * Shows the rows of a list binder in a RecyclerView through a PatternListAdapter; the grid variant
 * only swaps the layout manager. bind makes a new adapter for each binder and gives the binder a
 * ListHandler, whose calls change that adapter on the main thread; load asks the binder for rows
 * with the current search query and replaces the adapter's rows with the answer. addListView
 * places the view in a parent item, binds it with the item's view data at build time, and binds
 * again whenever the event listener calls back with data that carries a binder.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindEventListener
import com.zoho.desk.platform.sdk.ui.classic.listview.adapter.PatternListAdapter
import com.zoho.desk.platform.sdk.ui.classic.toLayoutParams
import com.zoho.desk.platform.sdk.ui.util.positiveOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * A list inside an item: its rows come from the list binder of the item's view data, drawn with
 * the item's patterns; the binder drives it through the list UI handler.
 */
open class ZPlatformListView(
    context: Context,
    val item: ZPlatformUIProto.ZPItem,
    private val navigationHandler: ZPlatformOnNavigationHandler,
    val componentListener: ZPlatformComponentListener
) : RecyclerView(context) {

    /**
     * The adapter of the last bind; null until bind runs, and only bind sets it.
     */
    internal var listAdapter: PatternListAdapter? = null
        private set

    /**
     * The query of the binder's last search; load reads it each time, so refresh keeps the filter
     * that search set.
     */
    private var searchQuery: String? = null

    init {
        // A vertical list by default; ZPlatformGridView swaps in a grid from its own init, which
        // runs after this one.
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
    }

    /** Shows the rows of the bridge. */
    fun bind(bridge: ZPlatformListDataBridge) {
        // A row's action goes to the screen (host, then the screen's binder) and to this list's binder.
        val listener = componentListener.copy(onNestedRecyclerViewItemClick = { action, data ->
            componentListener.onNestedRecyclerViewItemClick?.invoke(action, data)
            (bridge as? ZPlatformActionBridge)?.doPerform(action.actionKey, data)
        })
        // This local shadows the property, so the lambdas below and the handler keep this bind's
        // adapter even after a later bind replaces the property.
        val listAdapter = PatternListAdapter(item, bridge, listener, null, 0)
        this.listAdapter = listAdapter
        adapter = listAdapter
        // A new binder starts with no filter.
        searchQuery = null
        // Rows come back through ui because the binder may answer off the main thread; the failure
        // callback is empty, so a failed load keeps the current rows.
        val load = {
            bridge.getZPlatformListData({ ui { listAdapter.setItems(it) } }, {}, searchQuery, false)
        }
        // The handler gets this bind's adapter and load, so its refresh, search and segment
        // rendering all reload the same way.
        bridge.initialize(null, load, {}, ListHandler(listAdapter, load), navigationHandler)
    }

    /** Binders change their rows from any thread (a server's answer, an IO coroutine); the rows change on the main thread. */
    private fun ui(block: () -> Unit) {
        // On the main thread the block runs at once, so a main-thread caller sees the change on
        // return; from any other thread it is posted and runs in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else post(block)
    }

    /**
     * Inner so that it can reach this view's scrolling, context, componentListener and
     * searchQuery.
     */
    private inner class ListHandler(
        private val listAdapter: PatternListAdapter,
        private val load: () -> Unit
    ) : ZPlatformOnListUIHandler {
        override fun insertData(data: ZPlatformContentPatternData) = ui { listAdapter.insertItems(listOf(data)) }
        override fun insertData(data: ZPlatformContentPatternData, position: Int) = ui { listAdapter.insertItems(listOf(data), position) }
        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) = ui { listAdapter.insertItems(data) }
        override fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int) = ui { listAdapter.insertItems(data, position) }
        /**
         * Without a position, the row is found by the adapter's indexOfItem for the record.
         */
        override fun updateData(data: ZPlatformContentPatternData) = ui { listAdapter.updateItem(data, listAdapter.indexOfItem(data)) }
        override fun updateData(data: ZPlatformContentPatternData, position: Int) = ui { listAdapter.updateItem(data, position) }
        /**
         * Both view-data variants ignore the view data and redraw the whole row for the record.
         */
        override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) = updateData(data)
        override fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>) = updateData(data)
        override fun removeData(data: ZPlatformContentPatternData) = ui { listAdapter.removeItem(data) }
        /**
         * Removes one row at a time, so each removal is notified on its own.
         */
        override fun removeData(data: List<ZPlatformContentPatternData>) = ui { data.forEach { listAdapter.removeItem(it) } }
        override fun clearData() = ui { listAdapter.clear() }
        override fun refresh() = load()
        override fun setExpanded(expanded: Boolean, animate: Boolean) {}
        /**
         * The query is stored before loading, so load fetches with it, and later refreshes and
         * segment renders keep it.
         */
        override fun search(query: String?) {
            searchQuery = query
            load()
        }
        override fun enableLoadMore(isEnable: Boolean) {
            listAdapter.hasMoreData = isEnable
        }
        /**
         * Inside this handler, the one-argument scrollToPosition is RecyclerView's method, not
         * this two-argument override.
         */
        override fun scrollToPosition(position: Int, scrollSmooth: Boolean) =
            if (scrollSmooth) smoothScrollToPosition(position) else scrollToPosition(position)
        override fun renderUIState(type: ZPlatformUIProtoConstants.ZPUIStateType, enableAction: Boolean, message: String?) {}
        override fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, itemData: ZPlatformViewData) {}
        override fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, itemData: List<ZPlatformViewData>) {}
        override fun requestFocusItemUI(key: String) {}
        override fun requestPermissions(permissions: Array<String>) {}
        override fun checkPermissions(permissions: Array<String>) {}
        override fun showToast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        /**
         * Any segment type just reloads the rows.
         */
        override fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) = load()
        override fun <T> observeLiveData(liveData: LiveData<T>, observer: (T) -> Unit) {
            // Unchecked casts only, with no runtime check: the observer gets the values of the
            // same LiveData, so at run time they are T.
            @Suppress("UNCHECKED_CAST")
            componentListener.observeData?.invoke(Pair(liveData as LiveData<Any>, observer as (Any?) -> Unit))
        }
        /**
         * Each call returns a new main-dispatcher scope.
         */
        override fun getViewModelScope(): CoroutineScope = MainScope()
        override fun getSavedInstanceState(): Bundle? = componentListener.getSavedInstanceState?.invoke()
    }
}

/** A nested list whose rows sit in the columns of the item's list style. */
class ZPlatformGridView(
    context: Context,
    item: ZPlatformUIProto.ZPItem,
    navigationHandler: ZPlatformOnNavigationHandler,
    componentListener: ZPlatformComponentListener
) : ZPlatformListView(context, item, navigationHandler, componentListener) {
    init {
        // When positiveOrNull gives null the grid has one column; otherwise the value is cut to an
        // Int, so 2.9 gives 2 columns.
        layoutManager = GridLayoutManager(context, (item.style.listStyle.gridColoumnCount.positiveOrNull() ?: 1f).toInt())
    }
}

/** Adds a nested list item: its binder comes with the item's view data (and its later updates). */
internal fun ZPlatformUIProto.ZPItem.addListView(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    // With no listener nothing is added.
    val listener = componentListener ?: return
    // The host builds the view; a result that is not a ZPlatformListView means nothing is added.
    val listView = listener.addNestedChild?.invoke(this, listener) as? ZPlatformListView ?: return
    listView.layoutParams = listView.toLayoutParams(itemSizeAttribute, parent)
    // Data with a binder reports the binder to the host and rebinds the list; data without one
    // keeps the current rows but still sets visibility, and null data or a null isHide leaves the
    // list visible.
    val bind = { data: ZPlatformViewData? ->
        data?.listDataBridge?.let { bridge ->
            listener.addNestedListDataBridge?.invoke(bridge)
            listView.bind(bridge)
        }
        listView.visibility = if (data?.isHide == true) View.GONE else View.VISIBLE
    }
    // The first bind uses the view data the item has at build time.
    bind(uiData(key))
    listView.bindEventListener(key, listener, recordId) { bind(it) }
    parent.addView(listView)
}
