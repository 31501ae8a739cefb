/*
 * Connects the platform list screen to a host-supplied ZPlatformListDataBridge. Each bridge call
 * on this view model is forwarded to listBridge, and the host answers through the private
 * listUIHandler, which turns each request into a SingleLiveEvent call or a LiveData post for the
 * UI to observe. List loads started by loadListData report back through ListForwarder and
 * UiStateFlagForwarder, which emit on sdkEvents. listBridge must be set before initialize or any
 * load, because every forwarding call is skipped while it is null.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import java.util.ArrayList
import livedata.SingleLiveEvent

internal class ListViewModel : PlatformViewModel(), ZPlatformListDataBridge {

    /**
     * This is the target of every forwarded call. While it is null, calls do nothing, and the
     * value-returning ones fall back to false, -1 or null.
     */
    internal var listBridge: ZPlatformListDataBridge? = null
    /**
     * Carries the inserted items with an optional position, where null means the caller gave none.
     * Single-item inserts arrive wrapped in a one-element list, so insertData(item, 3) emits
     * ([item], 3).
     */
    internal val insertDataEvents = SingleLiveEvent<Pair<ArrayList<ZPlatformContentPatternData>, Int?>>()
    internal val updateDataEvents = SingleLiveEvent<Pair<ZPlatformContentPatternData, Int?>>()
    /**
     * Carries an item plus the view data to refresh in it; a single ZPlatformViewData is wrapped
     * in a one-element list first.
     */
    internal val updateViewDataEvents = SingleLiveEvent<Pair<ZPlatformContentPatternData, List<ZPlatformViewData>>>()
    internal val removeDataEvents = SingleLiveEvent<List<ZPlatformContentPatternData>>()
    internal val scrollEvents = SingleLiveEvent<Pair<Int, Boolean>>()
    /**
     * Unlike the event fields above, these are plain MutableLiveData written with postValue.
     * Observers therefore read the most recent value, and several posts made before the main
     * thread runs collapse into the last one.
     */
    internal val clearDataLiveData = MutableLiveData<Boolean>()
    internal val loadMoreLiveData = MutableLiveData<Boolean>()
    /**
     * Holds the last search text passed to getZPlatformListData; it is stored even when listBridge
     * is null.
     */
    internal var searchQuery: String? = null

    /**
     * Fills in this view model's own listUIHandler and the inherited navigationHandler, so callers
     * supply only the bundle and the two result callbacks.
     */
    override fun initialize2(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) = initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        listBridge?.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
    }

    /**
     * The host uses this handler to drive the list UI. Each method only emits on one of this view
     * model's event or LiveData fields, and the overloads normalise their arguments into the
     * shared pair and list shapes.
     */
    private val listUIHandler = object : ZPlatformOnListUIHandler {

        override fun insertData(data: ZPlatformContentPatternData) =
            insertDataEvents.call(arrayListOf(data) to null)

        override fun insertData(data: ZPlatformContentPatternData, position: Int) =
            insertDataEvents.call(arrayListOf(data) to position)

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) =
            insertDataEvents.call(data to null)

        override fun insertData(
            data: ArrayList<ZPlatformContentPatternData>,
            position: Int
        ) = insertDataEvents.call(data to position)

        override fun updateData(data: ZPlatformContentPatternData) =
            updateDataEvents.call(data to null)

        override fun updateData(data: ZPlatformContentPatternData, position: Int) =
            updateDataEvents.call(data to position)

        override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) =
            updateViewDataEvents.call(data to arrayListOf(viewData))

        override fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>) =
            updateViewDataEvents.call(data to viewDataList)

        override fun removeData(data: ZPlatformContentPatternData) =
            removeDataEvents.call(arrayListOf(data))

        override fun removeData(data: List<ZPlatformContentPatternData>) = removeDataEvents.call(data)

        override fun clearData() = clearDataLiveData.postValue(true)

        // Both refresh and search post to title, so its observers receive refresh requests and
        // search queries through the same field.
        override fun refresh() = title.postValue("")

        // The key of the item to focus travels through the general messageEvents stream.
        override fun requestFocusItemUI(key: String) = messageEvents.call(key)

        override fun setExpanded(expanded: Boolean, animate: Boolean) =
            booleanPairEvents.call(expanded to animate)

        override fun renderSegmentUI(segmentType: ZPSegmentType) = setSegmentVisibility(segmentType)

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewData: ZPlatformViewData
        ) = setSegmentData(segmentType, arrayListOf(viewData))

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) = setSegmentData(segmentType, viewDataList)

        override fun search(query: String?) = title.postValue(query)

        override fun renderUIState(
            uiStateType: ZPUIStateType,
            isRendered: Boolean,
            message: String?
        ) = uiStateChange.postValue(Triple(uiStateType, isRendered, message))

        override fun requestPermissions(permissions: Array<String>) =
            permissionsRequest.postValue(permissions)

        override fun checkPermissions(permissions: Array<String>) =
            checkPermissionsRequest.postValue(permissions)

        override fun enableLoadMore(isEnable: Boolean) = loadMoreLiveData.postValue(isEnable)

        override fun scrollToPosition(position: Int, scrollSmooth: Boolean) =
            scrollEvents.call(position to scrollSmooth)

        // The drawer lock mode is posted through selectedPosition.
        override fun setDrawerLockMode(mode: Int) = selectedPosition.postValue(mode)

        override fun getSavedInstanceState() = arguments

        override fun getViewModelScope() = viewModelScope

        // The pair is cast to erased Any? types so that one event stream can carry observers for
        // any T. Because the cast is unchecked, the callback receives values of the LiveData's
        // actual type.
        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) =
            liveDataObserverEvents.call((data to callback) as Pair<LiveData<Any?>, (Any?) -> Unit>)

        override fun showToast(message: String) = showMessage(message)
    }

    /**
     * Starts a list load whose success and failure callbacks both carry isLoadMore, so the UI can
     * tell a first page from a further page. The searchQuery parameter shadows the property of the
     * same name, which is updated inside getZPlatformListData.
     */
    internal fun loadListData(searchQuery: String? = null, isLoadMore: Boolean = false) {
        getZPlatformListData(
            ListForwarder(this, isLoadMore), UiStateFlagForwarder(this, isLoadMore),
            searchQuery, isLoadMore
        )
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        searchText: String?,
        isLoadMore: Boolean
    ) {
        this.searchQuery = searchText
        listBridge?.getZPlatformListData(onListSuccess, onFail, searchText, isLoadMore)
    }

    override fun getZPlatformListHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ): Boolean {
        return listBridge?.getZPlatformListHeaderData(
            onHeaderSuccess,
            onFail
        ) ?: false
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return listBridge?.bindListItem(data, items)
    }

    override fun getDiffUtil(): ZPlatformDiffUtil? {
        return listBridge?.getDiffUtil()
    }

    override fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return listBridge?.bindSectionItem(data, items)
    }

    override fun getLoadMoreOffset(): Int {
        return listBridge?.getLoadMoreOffset() ?: -1
    }

    override fun passData(): Bundle? {
        return listBridge?.passData()
    }

    override fun onResultData(requestKey: String, result: Bundle?) {
        listBridge?.onResultData(
            requestKey,
            result
        )
    }

    override fun isItemCacheNeeded(): Boolean {
        return listBridge?.isItemCacheNeeded() ?: false
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        listBridge?.onRequestPermissionsResult(
            permissionsResult
        )
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        listBridge?.onCheckPermissionsResult(
            permissionsResult
        )
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return listBridge?.onBackPressed()
    }

    override fun onListRendered() {
        listBridge?.onListRendered()
    }
}
