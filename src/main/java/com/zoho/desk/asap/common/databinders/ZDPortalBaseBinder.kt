package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.DeskFileHandler
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * What the portal's list, detail and form binders share: the portal helpers, the screen's handlers,
 * the request key the screen was opened with (bundle "reqKey", which [getBundle] passes on), the
 * error-state texts and images, and the module the screen belongs to.
 *
 * Members are reachable both as properties and as getX() calls, as the binders use both.
 */
abstract class ZDPortalBaseBinder<H : ZPlatformOnUIHandler>(
    context: Context,
    var currentModuleId: String? = null
) : ZPlatformBaseDataBridge, ZPlatformActionBridge, ZPlatformUtilityBridge, ZPlatformInputActionBridge {

    @get:JvmName("contextValue")
    @set:JvmName("contextValue")
    var context: Context = context
        private set
    @get:JvmName("deskCommonUtilValue")
    @set:JvmName("deskCommonUtilValue")
    var deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()
        private set
    @get:JvmName("zdpCommonUtilValue")
    @set:JvmName("zdpCommonUtilValue")
    var zdpCommonUtil: ZDPCommonUtil = ZDPCommonUtil.getInstance(context)
        private set
    @get:JvmName("attachmentUtilValue")
    @set:JvmName("attachmentUtilValue")
    var attachmentUtil: ZDPAttachmentUtil = ZDPAttachmentUtil.getInstance(context)
        private set
    @get:JvmName("deskFileHandlerValue")
    @set:JvmName("deskFileHandlerValue")
    var deskFileHandler: DeskFileHandler = DeskFileHandler(context)
        private set
    val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(context)
    @get:JvmName("gsonValue")
    @set:JvmName("gsonValue")
    var gson: Gson = Gson()
        private set

    @get:JvmName("uiHandlerValue")
    @set:JvmName("uiHandlerValue")
    var uiHandler: H? = null
    @get:JvmName("navHandlerValue")
    @set:JvmName("navHandlerValue")
    var navHandler: ZPlatformOnNavigationHandler? = null

    /** The key the opening screen waits on for this screen's result. */
    @get:JvmName("reqKeyValue")
    var reqKey: String = ""
    var savedInstanceBundle: Bundle? = null
    @set:JvmName("hideSideMenu")
    var isHideSideMenu: Boolean = false
    @set:JvmName("screenTitleValue")
    var screenTitle: String? = null

    var isErrorShowing: Boolean = false
    /** Set when the screen changed what the opening screen shows (it reloads on return). */
    var needRefresh: Boolean = false

    @set:JvmName("noDataErrorImgValue")
    var noDataErrorImg: Int = R.drawable.zdp_ic_no_data
    @set:JvmName("noDataErrorImgDarkValue")
    var noDataErrorImgDark: Int = R.drawable.zdp_ic_no_data_night
    @set:JvmName("noDataErrorHeaderResValue")
    var noDataErrorHeaderRes: Int = R.string.DeskPortal_Nodatamsg_general
    @set:JvmName("noDataErrorDescResValue")
    var noDataErrorDescRes: String = ""
    var serverErrorImg: Int = R.drawable.zdp_ic_server_error
    var serverErrorImgDark: Int = R.drawable.zdp_ic_server_error_night
    @set:JvmName("serverErrorHeaderResValue")
    var serverErrorHeaderRes: Int = R.string.DeskPortal_Errormsg_server_error_general
    var serverErrorDescRes: String = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)
    /** The label of the error state's button; -1: no button. */
    var addBtnMsg: Int = -1

    /** When set, a back press hands [getBundleForBackPress] to the opening screen under [reqKey]. */
    @set:JvmName("needToPassDataOnBackPressValue")
    var needToPassDataOnBackPress: Boolean = false
    private var toolbarProgress: ZPlatformViewData? = null

    /** The warning label and the warning holder of each form field, by the field's row id. */
    val errorViewMap = HashMap<String, ZPlatformViewData>()
    val errorViewHolderMap = HashMap<String, ZPlatformViewData>()

    fun getContext(): Context = context
    fun getDeskCommonUtil(): DeskCommonUtil = deskCommonUtil
    fun getZdpCommonUtil(): ZDPCommonUtil = zdpCommonUtil
    fun getAttachmentUtil(): ZDPAttachmentUtil = attachmentUtil
    fun getDeskFileHandler(): DeskFileHandler = deskFileHandler
    fun getGson(): Gson = gson
    fun getUiHandler(): H? = uiHandler
    fun getNavHandler(): ZPlatformOnNavigationHandler? = navHandler
    fun getReqKey(): String = reqKey
    fun setNoDataErrorImg(res: Int) {
        noDataErrorImg = res
    }
    fun setNoDataErrorImgDark(res: Int) {
        noDataErrorImgDark = res
    }
    fun setNoDataErrorHeaderRes(res: Int) {
        noDataErrorHeaderRes = res
    }
    fun setNoDataErrorDescRes(desc: String) {
        noDataErrorDescRes = desc
    }
    fun setServerErrorHeaderRes(res: Int) {
        serverErrorHeaderRes = res
    }
    fun setNeedToPassDataOnBackPress(pass: Boolean) {
        needToPassDataOnBackPress = pass
    }
    fun setHideSideMenu(hide: Boolean) {
        isHideSideMenu = hide
    }

    /** The title of the screen's top bar (its "zpscreentitle" item). */
    fun setScreenTitle(title: String?) {
        screenTitle = title
    }

    /** Keeps the screen's handlers and reads what the opening screen passed. */
    protected fun initBase(bundle: Bundle?, uiHandler: H, navigationHandler: ZPlatformOnNavigationHandler) {
        this.uiHandler = uiHandler
        navHandler = navigationHandler
        savedInstanceBundle = uiHandler.getSavedInstanceState()
        bundle?.getString("reqKey")?.let { reqKey = it }
        bundle?.getString("currentModuleId")?.let { currentModuleId = it }
        if (bundle?.containsKey("isHideSideMenu") == true) isHideSideMenu = bundle.getBoolean("isHideSideMenu")
    }

    /** The arguments of a screen opened by this action: the action is its request key. */
    open fun getBundle(actionKey: String): Bundle = Bundle().apply {
        putString("reqKey", actionKey)
        // the global search opens on this module's page
        if (actionKey == "zpsearch") putString("currentModule", currentModuleId)
    }

    open fun getBundleForBackPress(): Bundle = Bundle()

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?> =
        Pair(false, if (needToPassDataOnBackPress) Pair(reqKey, getBundleForBackPress()) else null)

    /** Shows the form field's warning with message while the field is not valid, hides it once it is. */
    fun enableDisableError(key: String, message: String?, enable: Boolean) {
        val handler = uiHandler as? ZPlatformOnEditListUIHandler
        errorViewMap[key]?.let {
            it.setData(message)
            handler?.updateListItemUI(key, it)
        }
        errorViewHolderMap[key]?.let {
            it.isHide = enable
            handler?.updateListItemUI(key, it)
        }
    }

    /** Shows the error state for e: no data (104), no network (101), else a data error. */
    fun invokeOnFail(onFail: (ZPUIStateType) -> Unit, e: ZDPortalException?, isApplyState: Boolean = false) {
        isErrorShowing = true
        zdpCommonUtil.invokeOnFail(onFail, e, isApplyState)
    }

    @JvmName("invokeOnFailOf")
    fun ((ZPUIStateType) -> Unit).invokeOnFail(e: ZDPortalException?, isApplyState: Boolean = false) =
        invokeOnFail(this, e, isApplyState)

    override fun bindDataError(uiStateType: ZPUIStateType, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        val dark = deskCommonUtil.isDarkTheme
        zdpCommonUtil.bindErrorData(
            uiStateType, items, serverErrorHeaderRes, serverErrorDescRes,
            deskCommonUtil.getString(context, noDataErrorHeaderRes, searchText() ?: ""), addBtnMsg,
            if (dark) serverErrorImgDark else serverErrorImg, noDataErrorDescRes,
            if (dark) noDataErrorImgDark else noDataErrorImg
        )
        return zdpCommonUtil.bindPoweredBy(items)
    }

    /** The search text a no-data message names, if the screen searches. */
    protected open fun searchText(): String? = null

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        items.forEach {
            when (it.key) {
                "zpscreentitle" -> it.setData(screenTitle)
                "zpback" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back))
                "zpsearch" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search))
                "zpToolbarProgress" -> {
                    it.isHide = true
                    toolbarProgress = it
                }
            }
        }
        return items
    }

    /** Shows or hides the top bar's progress ("zpToolbarProgress") while data loads in the background. */
    fun showHideToolbarProgress(show: Boolean) {
        toolbarProgress?.let {
            it.isHide = !show
            uiHandler?.updateSegmentItemUI(ZPSegmentType.topNavigationBar, it)
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        if (actionKey == "zpRetryButton") {
            retryAction()
        }
    }

    /** The error state's button was tapped. */
    open fun retryAction() {}

    fun triggerAnEvent(
        screenName: ZDeskEvents.ScreenName?, event: ZDeskEvents.Event?, source: ZDeskEvents.SourceOfTheEvent?,
        actionName: ZDeskEvents.ActionName?, id: String?, title: String?
    ) {
        ZohoDeskPortalSDK.Logger.checkAndLogMessage("Event $screenName $event $source $actionName $id $title")
    }

    fun setCurrentKBSearchCategory(categoryId: String?) {
        currentKBSearchCategory = categoryId
    }

    fun setCurrentCommunitySearchCategory(categoryId: String?) {
        currentCommunitySearchCategory = categoryId
    }

    @get:JvmName("currentKBSearchCategoryValue")
    @set:JvmName("currentKBSearchCategoryValue")
    var currentKBSearchCategory: String?
        get() = searchCategories[0]
        set(value) {
            searchCategories[0] = value
        }

    @get:JvmName("currentCommunitySearchCategoryValue")
    @set:JvmName("currentCommunitySearchCategoryValue")
    var currentCommunitySearchCategory: String?
        get() = searchCategories[1]
        set(value) {
            searchCategories[1] = value
        }

    companion object {
        /** The KB and community categories the global search is narrowed to (the last ones opened). */
        private val searchCategories = arrayOfNulls<String>(2)
    }
}
