package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformDetailDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.data.DataBridgeProvider
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.Success
import kotlinx.coroutines.CoroutineScope
import livedata.SingleLiveEvent

/**
 * DetailViewModel is a ViewModel that extends the PlatformViewModel and implements the ZPlatformDetailDataBridge interface
 * It handles the creation of the detail data bridge and provides access to the detail data
 */
class DetailViewModel : PlatformViewModel(), ZPlatformDetailDataBridge {

    /**
     * Stays null until createDetailBridge gets a factory. Every override below forwards with ?.,
     * so until then they do nothing and the value-returning ones return null.
     */
    private var detailDataBridge: ZPlatformDetailDataBridge? = null


    // LiveData for header items.
    val headerItems = SingleLiveEvent<ArrayList<ZPlatformViewData>>()
    // LiveData for scroll requests.
    val scrollRequests = SingleLiveEvent<Pair<Triple<Int, Int, Boolean>, String>>()
    // LiveData for view offset requests.
    val viewOffsetRequests = SingleLiveEvent<Triple<ZPlatformUIProtoConstants.ZPSegmentType, ZPlatformViewData?, (Int?) -> Unit>>()


    /**
     * Passed to the bridge by initialize2. Each bridge UI request becomes an event or a value on
     * this view model for the screen to observe.
     */
    private val detailUIHandler = object : ZPlatformOnDetailUIHandler {

        override fun updateHeaderItemUI(viewData: ZPlatformViewData) {
            // A single item is wrapped in a one-element list, so headerItems observers see one
            // shape from both overloads.
            headerItems.call(arrayListOf(viewData))
        }

        override fun updateHeaderItemUI(viewData: ArrayList<ZPlatformViewData>) {
            headerItems.call(viewData)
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
            // Refresh has no event of its own; it is signalled only by resetting title.
            title.value = ""
        }

        override fun scrollTo(offsetX: Int, offsetY: Int, isAnimated: Boolean, viewKey: String) {
            // The offsets and the animation flag travel together in the Triple; the view key is
            // the Pair's second part.
            scrollRequests.call(Pair(Triple(offsetX, offsetY, isAnimated), viewKey))
        }

        override fun requestFocusItemUI(key: String) {
            messageEvents.call(key)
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
            // The lock mode is carried through selectedPosition, so that observer receives lock
            // modes from this screen.
            selectedPosition.value = lockMode
        }

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            // Unchecked cast: the observer must call the callback only with values emitted by
            // data, or a ClassCastException surfaces inside it.
            liveDataObserverEvents.call(Pair(data as LiveData<Any?>, callback as (Any?) -> Unit))
        }

        override fun getViewModelScope(): CoroutineScope {
            return viewModelScope
        }

        override fun getSavedInstanceState(): Bundle? {
            return arguments
        }

        override fun setExpanded(shouldExpanded: Boolean, canScroll: Boolean) {
            booleanPairEvents.call(Pair(shouldExpanded, canScroll))
        }

        override fun getViewOffsetTop(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            headerData: ZPlatformViewData?,
            result: (Int?) -> Unit
        ) {
            // The result callback travels with the event; the bridge gets no offset unless the
            // observer invokes it.
            viewOffsetRequests.call(Triple(segmentType, headerData, result))
        }
    }


    /**
     * Creates a detail data bridge for the given screen and data bridge factory, unless one already exists.
     *
     * @param dataBridgeFactory the data bridge factory to use
     * @param zpScreen the screen configuration
     * @param savedInstanceState the saved instance state bundle
     */
    fun createDetailBridge(dataBridgeFactory: DataBridgeProvider?, zpScreen: ZPlatformUIProto.ZPScreen, savedInstanceState: Bundle?) {

        // An existing bridge is kept on later calls, so its state survives repeated creation. A
        // null factory leaves it null. A factory that returns another bridge type makes the cast
        // throw ClassCastException.
        detailDataBridge = if (detailDataBridge == null) {
            dataBridgeFactory?.createBridge(zpScreen, savedInstanceState) as ZPlatformDetailDataBridge?
        } else {
            detailDataBridge
        }

        // Runs on every call, including when the bridge is still null.
        setDataBridge(detailDataBridge)

    }

    /**
     * Retrieves the header data for the current screen and invokes the appropriate callback.
     *
     * @param onHeaderSuccess Callback to be invoked when the header data is successfully fetched.
     * @param onFail Callback to be invoked when there is a failure in fetching the header data.
     */
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        detailDataBridge?.getZPlatformHeaderData(onHeaderSuccess, onFail)
    }


    /**
     * Initializes the view model with the provided bundle, success callback, failure callback, and UI handler.
     *
     * @param bundle The bundle containing the initialization data.
     * @param onSuccess The callback to be invoked on successful initialization.
     * @param onFail The callback to be invoked on failed initialization.
     * @param detailUIHandler The handler for detail UI actions.
     */
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Does nothing while the bridge is null, so neither onSuccess nor onFail fires.
        detailDataBridge?.initialize(
            bundle, onSuccess,
            onFail,
            detailUIHandler,
            navigationHandler
        )
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        detailDataBridge?.onCheckPermissionsResult(permissionsResult)
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        detailDataBridge?.onRequestPermissionsResult(permissionsResult)
    }

    override fun initialize2(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // Supplies this view model's own UI handler and the inherited navigationHandler, so
        // callers pass only the callbacks.
        initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
    }

    /**
     * Handles the result data for a specific request key.
     *
     * This method forwards the received data to the current data bridge.
     *
     * @param requestKey The key identifying the request.
     * @param data A bundle containing the result data for the request.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        detailDataBridge?.onResultData(requestKey, data)
    }

    /**
     * Handles the back press event.
     *
     * This method forwards the back press event to the current data bridge.
     *
     * @return The result of the data bridge, or null when no bridge is set.
     */
    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return detailDataBridge?.onBackPressed()
    }

    /**
     * Passes data to the current data bridge.
     *
     * @return A bundle containing the data to be passed.
     */
    override fun passData(): Bundle? {
        return detailDataBridge?.passData()
    }

    /**
     * Load the header data
     */
    fun loadHeaderData() {
        // Results go out through sdkEvents as Success or Failure. With no bridge, neither callback
        // runs and no event is posted.
        getZPlatformHeaderData(
            onHeaderSuccess = {
                sdkEvents.call(Success(it))
            },
            onFail = {
                sdkEvents.call(Failure(it))
            }
        )
    }

}
