package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Base of the portal's list binders: the rows shown so far, paging from fromIdx, the search text,
 * and the attachment strips of the rows.
 */
abstract class ZDPortalListBinder(context: Context, currentModuleId: String? = null) :
    ZDPortalBaseBinder<ZPlatformOnListUIHandler>(context, currentModuleId), ZPlatformListDataBridge {

    @get:JvmName("currentListDataValue")
    var currentListData: ArrayList<ZPlatformContentPatternData> = arrayListOf()
    var fromIdx: Int = 1
    var searchString: String? = null
    var isSearchEnabled: Boolean = false
    @set:JvmName("searchAllowed")
    var isSearchAllowed: Boolean = true
    @set:JvmName("listHasDataValue")
    var listHasData: Boolean = false
    /** The attachment strip of each row, by the row's id. */
    var attachmentsBridge: HashMap<String, ZDPortalAttachmentsBridge> = hashMapOf()
    private var selectedItem: ZPlatformContentPatternData? = null

    fun getCurrentListData(): ArrayList<ZPlatformContentPatternData> = currentListData
    fun setSearchAllowed(allowed: Boolean) {
        isSearchAllowed = allowed
    }
    fun setSearchAvailale(allowed: Boolean) = setSearchAllowed(allowed)
    fun setListHasData(hasData: Boolean) {
        listHasData = hasData
    }

    /** The row of the last action. */
    fun getSelectedItem(): ZPlatformContentPatternData? = selectedItem

    override fun searchText() = searchString

    override fun isItemCacheNeeded(): Boolean = false

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        initBase(bundle, listUIHandler, navigationHandler)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        (data as? ZPlatformContentPatternData)?.let { selectedItem = it }
        super.doPerform(actionKey, data)
    }

    override fun retryAction() {
        isErrorShowing = false
    }

    /** The error state only while no rows are shown; with rows, a network failure is a toast. */
    fun checkDataAndInvokeOnFail(onFail: (ZPUIStateType) -> Unit, e: ZDPortalException?) {
        if (currentListData.isEmpty()) {
            invokeOnFail(onFail, e)
        } else {
            zdpCommonUtil.checkForNetworkErrorMessage(e)?.let { uiHandler?.showToast(it) }
        }
    }

    /** A failed page load: stops the top bar's progress and paging, and shows the error when no rows are shown. */
    fun handleListError(onFail: (ZPUIStateType) -> Unit, e: ZDPortalException?) {
        showHideToolbarProgress(false)
        uiHandler?.enableLoadMore(false)
        if (currentListData.isEmpty()) {
            invokeOnFail(onFail, e)
        }
    }

    /** Reloads the rows without the loading state. */
    open fun handleSilentRefresh() {
        uiHandler?.refresh()
    }
}
