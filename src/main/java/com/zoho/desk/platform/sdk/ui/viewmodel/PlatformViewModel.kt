/*
 * Keeps the observable UI state of one platform screen and relays screen callbacks to a bridge
 * object supplied at runtime. The class implements the five bridge interfaces itself, and each
 * implemented override just forwards to dataBridge, actionBridge, utilityBridge or
 * inputActionBridge, which setDataBridge derives from a single object. Until that setter runs, and
 * again after onCleared, those calls do nothing or return null (false for isItemCacheNeeded). In
 * the other direction, setSegmentVisibility, setSegmentData, showMessage and the navigationHandler
 * callbacks turn incoming calls into posts on the LiveData and SingleLiveEvent fields that the
 * view layer observes. Subclasses must supply initialize2.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformInitialiseDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.Result
import com.bumptech.glide.load.model.GlideUrl
import livedata.SingleLiveEvent

abstract class PlatformViewModel : ViewModel(), ZPlatformBaseDataBridge, ZPlatformInitialiseDataBridge,
    ZPlatformActionBridge, ZPlatformUtilityBridge, ZPlatformInputActionBridge {

    @JvmField
    var dataBridge: ZPlatformBaseDataBridge? = null

    @JvmField
    var actionBridge: ZPlatformActionBridge? = null

    @JvmField
    var utilityBridge: ZPlatformUtilityBridge? = null

    @JvmField
    var inputActionBridge: ZPlatformInputActionBridge? = null

    var savedState: Bundle? = null

    /** The state saved when the screen is rebuilt for a new theme or pattern. */
    var retainedState: Bundle? = null

    var arguments: Bundle? = null

    val uiStateType = MutableLiveData<ZPUIStateType>()
    val topNavigationBarVisibility = MutableLiveData<Boolean>()
    val searchVisibility = MutableLiveData<Boolean>()
    val bottomNavigationBarVisibility = MutableLiveData<Boolean>()
    val listItemVisibility = MutableLiveData<Boolean>()
    val listHeaderVisibility = MutableLiveData<Boolean>()
    val containerVisibility = MutableLiveData<Boolean>()
    val collapsingHeaderVisibility = MutableLiveData<Boolean>()
    val floatingHeaderVisibility = MutableLiveData<Boolean>()
    val keyboardAccessoryViewVisibility = MutableLiveData<Boolean>()
    val uiStateChange = MutableLiveData<Triple<ZPUIStateType, Boolean, String?>>()

    val topNavigationBarData = SingleLiveEvent<List<ZPlatformViewData>>()
    val searchData = SingleLiveEvent<List<ZPlatformViewData>>()
    val bottomNavigationBarData = SingleLiveEvent<List<ZPlatformViewData>>()
    val listData = SingleLiveEvent<List<ZPlatformViewData>>()
    val collapsingHeaderData = SingleLiveEvent<List<ZPlatformViewData>>()
    val floatingHeaderData = SingleLiveEvent<List<ZPlatformViewData>>()
    /**
     * Unlike the other segment data fields this is a MutableLiveData, so setSegmentData posts to
     * it with postValue and returns before the shared post call.
     */
    val keyboardAccessoryData = MutableLiveData<List<ZPlatformViewData>>()
    val booleanPairEvents = SingleLiveEvent<Pair<Boolean, Boolean>>()
    val messageEvents = SingleLiveEvent<String>()
    val liveDataObserverEvents = SingleLiveEvent<Pair<LiveData<Any?>, (Any?) -> Unit>>()

    val selectedPosition = MutableLiveData<Int>()
    val sdkEvents = SingleLiveEvent<Result>()

    val title = MutableLiveData<String?>()
    val toastMessage = MutableLiveData<String?>()
    val backPressedEvent = MutableLiveData<Boolean>()
    val navigationData = MutableLiveData<ZPlatformNavigationData?>()
    val resultSubscriptions = SingleLiveEvent<String?>()
    val setResultEvents = SingleLiveEvent<Pair<String, Bundle>?>()
    val parentResultEvents = SingleLiveEvent<Pair<String, Bundle>?>()
    val resultAndFinishEvents = MutableLiveData<Pair<String, Bundle>?>()

    val permissionsRequest = MutableLiveData<Array<String>>()
    val checkPermissionsRequest = MutableLiveData<Array<String>>()

    val restartFragmentEvent = MutableLiveData<Boolean>()

    /**
     * Kept free of duplicates by addRequestKey; a plain ArrayList with no synchronisation, so it
     * should be touched from one thread.
     */
    val pendingRequestKeys = ArrayList<String>()

    /**
     * Each callback only posts a value for observers, so it may be called from any thread; with
     * postValue, several posts before the main thread runs leave observers seeing only the last
     * value.
     */
    val navigationHandler = object : ZPlatformOnNavigationHandler {

        override fun onBackPressed() {
            backPressedEvent.postValue(true)
        }

        override fun startNavigation(builder: ZPlatformNavigationData) {
            navigationData.postValue(builder)
        }

        override fun setResult(requestKey: String, data: Bundle) {
            setResultEvents.post(Pair(requestKey, data))
        }

        override fun setParentResult(requestKey: String, data: Bundle) {
            parentResultEvents.post(Pair(requestKey, data))
        }

        override fun setResultAndFinish(requestKey: String, data: Bundle) {
            resultAndFinishEvents.postValue(Pair(requestKey, data))
        }

        override fun subscribeForResult(requestKey: String) {
            resultSubscriptions.post(requestKey)
        }

        // The no-argument form posts navigation data built from a fresh builder with nothing set
        // on it.
        override fun startNavigation() {
            navigationData.postValue(ZPlatformNavigationData.invoke().build())
        }

        override fun restartFragment() {
            restartFragmentEvent.postValue(true)
        }
    }

    abstract override fun initialize2(
        arguments: Bundle?,
        onReady: () -> Unit,
        onStateChange: (ZPUIStateType) -> Unit
    )

    /**
     * The casts use as?, so any interface the object does not implement leaves that bridge null; a
     * bridge implementing only ZPlatformBaseDataBridge makes doPerform and the input callbacks
     * no-ops. Passing null clears all four.
     */
    fun setDataBridge(bridge: ZPlatformBaseDataBridge?) {
        this.dataBridge = bridge
        actionBridge = bridge as? ZPlatformActionBridge
        utilityBridge = bridge as? ZPlatformUtilityBridge
        inputActionBridge = bridge as? ZPlatformInputActionBridge
    }

    /**
     * The when expression only selects a LiveData, and postValue(true) is applied to whichever one
     * it yields; segment types with no branch return before anything is posted. Visibility is only
     * ever set to true here.
     */
    fun setSegmentVisibility(segmentType: ZPSegmentType) {
        when (segmentType) {
            ZPSegmentType.topNavigationBar -> topNavigationBarVisibility
            ZPSegmentType.search -> searchVisibility
            ZPSegmentType.bottomNavigationBar -> bottomNavigationBarVisibility
            ZPSegmentType.listItem -> listItemVisibility
            ZPSegmentType.listHeader -> listHeaderVisibility
            ZPSegmentType.container -> containerVisibility
            ZPSegmentType.collapsingHeader -> collapsingHeaderVisibility
            ZPSegmentType.floatingHeader -> floatingHeaderVisibility
            ZPSegmentType.keyboardAccessoryView -> keyboardAccessoryViewVisibility
            else -> return
        }.postValue(true)
    }

    /**
     * listHeader and container both feed listData, while listItem has no branch. For example,
     * container with three items posts those three to listData, and listItem posts nothing.
     */
    fun setSegmentData(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            ZPSegmentType.keyboardAccessoryView -> {
                keyboardAccessoryData.postValue(viewDataList)
                return
            }
            ZPSegmentType.topNavigationBar -> topNavigationBarData
            ZPSegmentType.search -> searchData
            ZPSegmentType.bottomNavigationBar -> bottomNavigationBarData
            ZPSegmentType.listHeader -> listData
            ZPSegmentType.collapsingHeader -> collapsingHeaderData
            ZPSegmentType.floatingHeader -> floatingHeaderData
            ZPSegmentType.container -> listData
            else -> return
        }.post(viewDataList)
    }

    /**
     * The contains check is a linear scan, so adding the same key twice keeps one entry.
     */
    fun addRequestKey(requestKey: String) {
        if (!pendingRequestKeys.contains(requestKey)) {
            pendingRequestKeys.add(requestKey)
        }
    }

    fun showMessage(message: String) {
        toastMessage.postValue(message)
    }

    /**
     * Bridges are dropped before super.onCleared so the delegates are no longer reachable once the
     * ViewModel is cleared; any call afterwards becomes a no-op.
     */
    public override fun onCleared() {
        dataBridge = null
        actionBridge = null
        utilityBridge = null
        inputActionBridge = null
        super.onCleared()
    }

    /**
     * Expression bodies with a safe call do nothing when dataBridge is null.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>) = dataBridge?.bindBottomNavigation(items)

    override fun bindDataError(
        uiStateType: ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ) = dataBridge?.bindDataError(uiStateType, items)

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ) = dataBridge?.bindItems(data, items)

    /**
     * Routed to utilityBridge rather than dataBridge, so nested list items bind only when the
     * supplied object also implements ZPlatformUtilityBridge.
     */
    override fun bindNestedListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
        utilityBridge?.bindNestedListItem(data, items)

    override fun bindSearch(items: ArrayList<ZPlatformViewData>) = dataBridge?.bindSearch(items)
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>) = dataBridge?.bindTopNavigation(items)
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        actionBridge?.doPerform(actionKey, data)
    }

    override fun downloadImage(
        photoUrl: String,
        onCompletion: (GlideUrl?, String?) -> Unit
    ) {
        utilityBridge?.downloadImage(photoUrl, onCompletion)
    }

    /**
     * Returns null when there is no utility bridge, as well as when the bridge itself returns
     * null.
     */
    override fun getZPlatformSuggestionData(text: CharSequence?): ArrayList<ZPlatformContentPatternData>? =
        utilityBridge?.getZPlatformSuggestionData(text)

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ) = utilityBridge?.getZPlatformViewPagerData(recordId, fieldName)

    /**
     * Falls back to false when no utility bridge is set, so item caching stays off by default.
     */
    override fun isItemCacheNeeded() = utilityBridge?.isItemCacheNeeded() ?: false

    override fun onCheckedChange(
        recordId: String,
        fieldName: String,
        isChecked: Boolean
    ) {
        // The input callbacks below all go to inputActionBridge and are dropped silently when it
        // is null.
        inputActionBridge?.onCheckedChange(recordId, fieldName, isChecked)
    }

    override fun onFocusChange(
        recordId: String,
        fieldName: String,
        isFocused: Boolean
    ) {
        inputActionBridge?.onFocusChange(recordId, fieldName, isFocused)
    }

    override fun onPageSelected(
        recordId: String,
        fieldName: String,
        position: Int
    ) {
        inputActionBridge?.onPageSelected(recordId, fieldName, position)
    }

    override fun onTextChange(
        recordId: String,
        fieldName: String,
        text: String?
    ) {
        inputActionBridge?.onTextChange(recordId, fieldName, text)
    }

    override fun onTextSubmit(
        recordId: String,
        fieldName: String,
        text: String?
    ) {
        inputActionBridge?.onTextSubmit(recordId, fieldName, text)
    }

    override fun onWebContentLoaded(recordId: String, fieldName: String) {
        inputActionBridge?.onWebContentLoaded(recordId, fieldName)
    }

    /**
     * Lifecycle calls go to dataBridge, not the derived bridges, so they reach any object passed
     * to setDataBridge.
     */
    override fun onPause() {
        dataBridge?.onPause()
    }

    override fun onResume() {
        dataBridge?.onResume()
    }
}
