package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformEditListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import kotlinx.coroutines.CoroutineScope
import livedata.SingleLiveEvent

/**
 * View model for the edit list screen.
 *
 * This view model manages data interactions between the UI and the underlying data source,
 * including fetching edit list data and updating the UI.
 *
 */
class EditListViewModel : PlatformViewModel(), ZPlatformEditListDataBridge {

    /**
     * Public and set from outside. While it is null, every forwarder below does nothing, and the
     * value-returning ones give null or false.
     */
    var editListBridge: ZPlatformEditListDataBridge? = null

    /**
     * The Int is optional; updateData always sends null for it.
     */
    val dataUpdates = SingleLiveEvent<Pair<ZPlatformContentPatternData, Int?>>()
    /**
     * Carries the items and whether they should become visible. The single-item overload reuses it
     * with a one-element list.
     */
    val listItemVisibilityUpdates =
        SingleLiveEvent<Pair<List<ZPlatformContentPatternData>, Boolean>>()
    /**
     * Pairs an item's uniqueId with its new view data.
     */
    val listItemUIUpdates = SingleLiveEvent<Pair<String, ZPlatformViewData>>()
    /**
     * Pairs the target position with whether to animate.
     */
    val scrollPositionRequests = SingleLiveEvent<Pair<Int, Boolean>>()
    /**
     * The first part is the item's uniqueId; the second is the key inside that item.
     */
    val listFocusRequests = SingleLiveEvent<Pair<String, String>>()


    /**
     * Passed to the bridge by initialize2. Each bridge UI request becomes an event or a value here
     * for the screen to observe.
     */
    private val editListUIHandler = object : ZPlatformOnEditListUIHandler {

        override fun updateData(data: ZPlatformContentPatternData) {
            dataUpdates.call(Pair(data, null))
        }

        override fun updateListItemVisibility(data: List<ZPlatformContentPatternData>, visible: Boolean) {
            listItemVisibilityUpdates.call(Pair(data, visible))
        }

        override fun updateListItemVisibility(
            data: ZPlatformContentPatternData,
            visible: Boolean
        ) {
            // Wrapped so that both visibility overloads post the same list shape.
            listItemVisibilityUpdates.call(Pair(arrayListOf(data), visible))
        }

        override fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData) {
            listItemUIUpdates.call(Pair(uniqueId, viewData))
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewData: ZPlatformViewData
        ) {
            setSegmentData(segmentType, arrayListOf(viewData))
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
            setSegmentData(segmentType, viewDataList)
        }

        override fun scrollToPosition(position: Int, animate: Boolean) {
            scrollPositionRequests.call(Pair(position, animate))
        }

        override fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {
            setSegmentVisibility(segmentType)
        }

        override fun renderUIState(
            uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
            isEnabled: Boolean,
            message: String?
        ) {
            // Setting value directly means this must run on the main thread.
            uiStateChange.value = Triple(uiStateType, isEnabled, message)
        }

        override fun refresh() {
            // Refresh is signalled only by resetting title.
            title.value = ""
        }

        override fun requestFocusItemUI(key: String) {
            messageEvents.call(key)
        }

        override fun requestFocusListItemUI(uniqueId: String, key: String) {
            listFocusRequests.call(Pair(uniqueId, key))
        }

        override fun showToast(message: String) {
            showMessage(message)
        }

        override fun checkPermissions(permissions: Array<String>) {
            checkPermissionsRequest.value = permissions
        }

        override fun requestPermissions(permissions: Array<String>) {
            permissionsRequest.value = permissions
        }

        override fun setDrawerLockMode(lockMode: Int) {
            // The lock mode is reported through selectedPosition.
            selectedPosition.value = lockMode
        }

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            // Unchecked cast: the observer must call the callback only with values emitted by
            // data, or a ClassCastException occurs inside it.
            liveDataObserverEvents.call(Pair(data as LiveData<Any?>, callback as (Any?) -> Unit))
        }

        override fun getViewModelScope(): CoroutineScope {
            return viewModelScope
        }

        override fun getSavedInstanceState(): Bundle? {
            return arguments
        }

    }

    /**
     * Fetches the edit list data from the data bridge
     *
     * @param onSuccess Callback to handle successful data retrieval
     * @param onFail Callback to handle failure scenarios
     */
    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // With no bridge, neither callback runs, so a waiting caller gets no result at all.
        editListBridge?.getZPlatformEditListData(onSuccess, onFail)
    }

    /**
     * Retrieves the header data for the edit list
     *
     * @param onHeaderSuccess Callback executed on successful fetch of header data
     * @param onFail Callback executed on failure
     * @return the result of the data bridge, or false when no bridge is set
     */
    override fun getZPlatformListHeaderData(
        onHeaderSuccess: ((ZPlatformContentPatternData) -> Unit),
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ): Boolean {
        return editListBridge?.getZPlatformListHeaderData(onHeaderSuccess, onFail) ?: false
    }

    /**
     * Binds a section item to a list of view data
     *
     * @param data The content pattern data
     * @param items The list of view data to bind
     * @return An optional list of bound view data
     */
    override fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        // Null means either no bridge is set or the bridge returned null; callers must handle
        // both.
        return editListBridge?.bindSectionItem(data, items)
    }

    /**
     * Binds a list item to a list of view data
     *
     * @param data The content pattern data
     * @param items The list of view data to bind
     * @return An optional list of bound view data
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return editListBridge?.bindListItem(data, items)
    }

    /**
     * Called when the list has been successfully rendered
     */
    override fun onListRendered() {
        editListBridge?.onListRendered()
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        editListBridge?.onCheckPermissionsResult(permissionsResult)
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        editListBridge?.onRequestPermissionsResult(permissionsResult)
    }

    /**
     * Initializes the view model with the given parameters
     *
     * @param bundle The bundle containing initialization data
     * @param onSuccess Callback to handle successful initialization
     * @param onFail Callback to handle initialization failure
     * @param editListUIHandler The UI handler for the edit list
     * @param navigationHandler The navigation handler for the edit list
     */
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Does nothing while editListBridge is null, so onSuccess and onFail never fire.
        editListBridge?.initialize(
            bundle, onSuccess, onFail,
            editListUIHandler, navigationHandler
        )

    }

    /**
     * Handles the initialization of the edit list screen
     *
     * @param bundle The Bundle containing optional arguments
     * @param onSuccess Callback to be invoked upon successful initialization
     * @param onFail Callback to be invoked upon initialization failure
     */
    override fun initialize2(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // Supplies this view model's own UI handler and the inherited navigationHandler, so
        // callers pass only the callbacks.
        initialize(bundle, onSuccess, onFail, editListUIHandler, navigationHandler)
    }

    /**
     * Delegates the onResultData call to the active bridge
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        editListBridge?.onResultData(requestKey, data)
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return editListBridge?.onBackPressed()
    }

    override fun passData(): Bundle? {
        return editListBridge?.passData()
    }
    
}
