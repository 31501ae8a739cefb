/*
 * Connects a bottom sheet screen to an optional data bridge in both directions. Each
 * ZPlatformBottomSheetDataBridge call the view model receives is forwarded to bottomSheetBridge,
 * which supplies the results. In the other direction, bottomSheetUIHandler is handed to the bridge
 * through initialize2, and it turns the bridge's UI requests into LiveData values that the screen
 * observes. List changes travel on SingleLiveEvent streams, while the clear and load-more flags
 * are plain MutableLiveData that keep their last value. bottomSheetBridge must be assigned before
 * initialize2 or loadListData is called, or those calls reach nothing and their callbacks never
 * run.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.LoadMoreFailure
import com.zoho.desk.platform.sdk.util.LoadMoreSuccess
import kotlinx.coroutines.CoroutineScope
import livedata.SingleLiveEvent

class BottomSheetViewModel : PlatformViewModel(), ZPlatformBottomSheetDataBridge {

    /**
     * Target of every forwarded call. While it is null, each override does nothing and returns
     * null, except getLoadMoreOffset, which returns -1.
     */
    var bottomSheetBridge: ZPlatformBottomSheetDataBridge? = null

    /**
     * Keyed by the uniqueId given to updateListItemUI. It is filled with postValue, so the bridge
     * may update it from a background thread.
     */
    val listItemUpdates = SingleLiveEvent<Pair<String, ZPlatformViewData>>()

    /**
     * The Int is the insert position, or null when the bridge called an insertData overload
     * without one. For example, insertData(item) posts ([item], null), and insertData(list, 3)
     * posts (list, 3). A single item is wrapped in a one-element list so that observers handle
     * only one shape.
     */
    val insertDataEvents = SingleLiveEvent<Pair<ArrayList<ZPlatformContentPatternData>, Int?>>()

    /**
     * The position is null when updateData was called without one.
     */
    val updateDataEvents = SingleLiveEvent<Pair<ZPlatformContentPatternData, Int?>>()

    /**
     * When updateData gets a single ZPlatformViewData, it is wrapped in a one-element list so that
     * both overloads post the same shape.
     */
    val updateDataViewEvents = SingleLiveEvent<Pair<ZPlatformContentPatternData, List<ZPlatformViewData>>>()

    /**
     * A single removed item is wrapped in a one-element list, just like a batch removal.
     */
    val removeDataEvents = SingleLiveEvent<List<ZPlatformContentPatternData>>()

    /**
     * Holds the target position and whether the scroll should be smooth.
     */
    val scrollEvents = SingleLiveEvent<Pair<Int, Boolean>>()

    /**
     * This class only ever sets it to true. It is written with .value, so clearData must run on
     * the main thread.
     */
    val clearDataEvents = MutableLiveData<Boolean>()

    /**
     * Written with .value, so enableLoadMore must be called on the main thread.
     */
    val loadMoreEnabled = MutableLiveData<Boolean>()

    // Fetches list data from the bridge and forwards the result as an SDK event.
    fun loadListData(isLoadMore: Boolean = false) {
        // isLoadMore goes both to the bridge and into the posted event, so the observer can tell a
        // first page from a further page. Without a bridge, no event is posted at all.
        getZPlatformListData({
            sdkEvents.postValue(LoadMoreSuccess(it, isLoadMore))
        }, {
            sdkEvents.postValue(LoadMoreFailure(it, isLoadMore))
        }, isLoadMore)
    }

    /**
     * Supplies this view model's own bottomSheetUIHandler together with navigationHandler, so the
     * bridge receives the channels it uses to drive the UI.
     */
    override fun initialize2(
        savedInstanceState: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
    ) {
        initialize(savedInstanceState, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? =
        bottomSheetBridge?.bindListItem(data, items)

    override fun bindSectionItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? =
        bottomSheetBridge?.bindSectionItem(data, items)

    override fun getDiffUtil(): ZPlatformDiffUtil? = bottomSheetBridge?.getDiffUtil()

    /**
     * -1 is the fallback when no bridge is set.
     */
    override fun getLoadMoreOffset(): Int {
        return bottomSheetBridge?.getLoadMoreOffset() ?: -1
    }

    override fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    ) {
        bottomSheetBridge?.getZPlatformListData(onSuccess, onFail, isLoadMore)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        bottomSheetBridge?.initialize(arguments, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return bottomSheetBridge?.onBackPressed()
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        bottomSheetBridge?.onCheckPermissionsResult(permissionsResult)
    }

    override fun onExpanded() {
        bottomSheetBridge?.onExpanded()
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        bottomSheetBridge?.onRequestPermissionsResult(permissionsResult)
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        bottomSheetBridge?.onResultData(requestKey, bundle)
    }

    override fun onStateChanged(newState: Int) {
        bottomSheetBridge?.onStateChanged(newState)
    }

    override fun passData(): Bundle? = bottomSheetBridge?.passData()

    /**
     * Captures the enclosing view model, so every request from the bridge lands in that view
     * model's LiveData. Members that assign .value (checkPermissions, clearData, enableLoadMore,
     * refresh, renderUIState, requestPermissions, setDrawerLockMode) must be called on the main
     * thread. Members that use postValue may be called from any thread.
     */
    val bottomSheetUIHandler = object : ZPlatformOnBottomSheetUIHandler {

        override fun checkPermissions(permissions: Array<String>) {
            checkPermissionsRequest.value = permissions
        }

        override fun clearData() {
            clearDataEvents.value = true
        }

        override fun enableLoadMore(enable: Boolean) {
            loadMoreEnabled.value = enable
        }

        // the state saved when the sheet is rebuilt; null on its first opening (the launch arguments
        // come through initialize)
        override fun getSavedInstanceState(): Bundle? = savedState

        // Gives the bridge the view model's scope, so any coroutines it starts there are cancelled
        // when the view model is cleared.
        override fun getViewModelScope(): CoroutineScope = this@BottomSheetViewModel.viewModelScope

        override fun insertData(data: ZPlatformContentPatternData) {
            insertDataEvents.postValue(arrayListOf(data) to null)
        }

        override fun insertData(data: ZPlatformContentPatternData, position: Int) {
            insertDataEvents.postValue(arrayListOf(data) to position)
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) {
            insertDataEvents.postValue(data to null)
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int) {
            insertDataEvents.postValue(data to position)
        }

        override fun <T : Any?> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            // The unchecked cast erases T, so pairs of any type fit into the one shared event
            // stream.
            liveDataObserverEvents.postValue(Pair(data, callback) as Pair<LiveData<Any?>, (Any?) -> Unit>)
        }

        override fun refresh() {
            title.value = ""
        }

        override fun removeData(data: ZPlatformContentPatternData) {
            removeDataEvents.postValue(arrayListOf(data))
        }

        override fun removeData(data: List<ZPlatformContentPatternData>) {
            removeDataEvents.postValue(data)
        }

        override fun renderSegmentUI(segmentType: ZPSegmentType) {
            setSegmentVisibility(segmentType)
        }

        override fun renderUIState(uiStateType: ZPUIStateType, showLoading: Boolean, message: String?) {
            uiStateChange.value = Triple(uiStateType, showLoading, message)
        }

        override fun requestFocusItemUI(key: String) {
            messageEvents.postValue(key)
        }

        override fun requestPermissions(permissions: Array<String>) {
            permissionsRequest.value = permissions
        }

        override fun scrollToPosition(position: Int, isSmooth: Boolean) {
            scrollEvents.postValue(position to isSmooth)
        }

        override fun setDrawerLockMode(position: Int) {
            selectedPosition.value = position
        }

        override fun setExpanded(state: Boolean) {
            booleanPairEvents.postValue(state to true)
        }

        override fun showToast(message: String) {
            showMessage(message)
        }

        // With no position given, the observer receives null in the position slot.
        override fun updateData(data: ZPlatformContentPatternData) {
            updateDataEvents.postValue(data to null)
        }

        override fun updateData(data: ZPlatformContentPatternData, position: Int) {
            updateDataEvents.postValue(data to position)
        }

        override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) {
            updateDataViewEvents.postValue(data to arrayListOf(viewData))
        }

        override fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>) {
            updateDataViewEvents.postValue(data to viewDataList)
        }

        override fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData) {
            listItemUpdates.postValue(uniqueId to viewData)
        }

        // The single view data is wrapped in a list so that both overloads go through the same
        // setSegmentData call.
        override fun updateSegmentItemUI(segmentType: ZPSegmentType, viewData: ZPlatformViewData) {
            setSegmentData(segmentType, arrayListOf(viewData))
        }

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
            setSegmentData(segmentType, viewDataList)
        }
    }

}
