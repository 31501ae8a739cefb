package com.zoho.desk.platform.binder.core

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * What every screen's binder answers: the view data of its segments (filled in place and handed
 * back; null leaves the segment unrendered), results, back presses and permissions.
 */
interface ZPlatformBaseDataBridge {
    fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun bindDataError(uiStateType: ZPUIStateType, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = items
    fun onPause() {}
    fun onResume() {}
    /** The screen is on top again after the screens above it were popped. */
    fun resumeFromBackStack() {}
    /** Data handed to the host with each action and navigation of the screen. */
    fun passData(): Bundle? = null
    fun onResultData(requestKey: String, result: Bundle?) {}
    fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {}
    fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {}
    /** first: the press is consumed; second: a result (request key, data) set on the way back. */
    fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? = null
}
