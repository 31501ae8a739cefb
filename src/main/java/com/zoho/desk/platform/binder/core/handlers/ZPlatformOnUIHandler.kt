package com.zoho.desk.platform.binder.core.handlers

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope

/**
 * These are the callbacks a platform screen uses to drive its UI: state rendering, segment
 * updates, focus, permissions, toasts and lifecycle access.
 */
interface ZPlatformOnUIHandler {
    /**
     * Called when request to render ui with another uiStateType
     * @param type ZPUIStateType
     */
    fun renderUIState(type: ZPlatformUIProtoConstants.ZPUIStateType, enableAction: Boolean = true, message: String? = null)


    /**
     * This is the single-item counterpart of the list overload below.
     */
    fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, itemData: ZPlatformViewData)

    //    ZPlatformViewData holds update details of data
    /**
     * Called by the platform SDK to update the UI
     * @param segmentType ZPSegmentType
     * @param itemData List<ZPlatformViewData> list containing the updated item data
     */
    fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, itemData: List<ZPlatformViewData>)

    fun requestFocusItemUI(key: String)

    fun requestPermissions(permissions: Array<String>)
    fun checkPermissions(permissions: Array<String>)

    fun showToast(message: String)

    fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType)

    fun <T> observeLiveData(liveData: LiveData<T>, observer: (T) -> Unit)

    fun getViewModelScope(): CoroutineScope

    fun getSavedInstanceState(): Bundle?
    fun setDrawerLockMode(lockMode: Int) {
        // no-op by default
    }
}
