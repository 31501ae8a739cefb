/*
 * Shows a key-to-label map from a bundle as a bottom-sheet pick list, narrows it by a
 * case-insensitive prefix search, and returns the tapped row's key and label to the caller.
 * initialize reads the title, map and selected id, then asks for the top bar and list segments.
 * getZPlatformListData builds the rows and rotates the old and current row lists that the diff
 * util compares. doPerform, onTextChange and onStateChanged share isSearchEnabled, searchString
 * and fromIdx to switch between the top bar and the search bar and to reload the list. A sheet
 * state is recorded only when a drag came before it.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.ZDPortalConfiguration
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Open so subclasses can change members such as isSelected; the list is rebuilt from allowedValues
 * and searchString on every load.
 */
open class ZDPBottomSheetPickListBinder(var context: Context) : SuccessCallback() {

    /**
     * Maps each row's unique id to its label; row order follows the map's key iteration, not any
     * sort.
     */
    var allowedValues: HashMap<String, String> = hashMapOf()
    /**
     * Switched to the no-matching-results string after a search finds nothing; bindDataError
     * formats it with searchString.
     */
    var noDataErrorRes = R.string.DeskPortal_Nodatamsg_general
    var noDataErrorDesc =
        deskCommonUtil.getString(context, noDataErrorRes)
    var screenTitle = ""
    var serverErrorHeaderRes = R.string.DeskPortal_Errormsg_server_error_general
    var serverErrorDescRes =
        deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)
    var noDataErrorImg = R.drawable.zdp_ic_no_data
    var noDataErrorImgDark = R.drawable.zdp_ic_no_data_night
    /**
     * Rows whose key equals this id get the "selectedCell" pattern key; while it is null no row is
     * marked.
     */
    var currentSelectedId: String? = null
    var needSearch: Boolean = false
    var needDoneBtn: Boolean = false
    var needToCloseOnCollapse: Boolean = false
    /**
     * The getter is renamed for the JVM so it does not clash with the explicit isSearchEnabled()
     * function below, which has the same JVM signature.
     */
    @get:JvmName("searchEnabled")
    var isSearchEnabled: Boolean = false
    fun isSearchEnabled() = isSearchEnabled
    /**
     * Set on STATE_DRAGGING and cleared by changeBottomSheetState, so only a state reached after a
     * drag is stored.
     */
    private var isSheetDragged: Boolean = false
    /**
     * Starts collapsed; onExpanded reads it to decide whether to request the expanded layout in
     * portrait.
     */
    private var currentBottomSheetState: Int = BottomSheetBehavior.STATE_COLLAPSED
    /**
     * Reset to 1 each time the query changes or search mode ends.
     */
    var fromIdx = 1
    /**
     * Rows from the latest load; oldListData keeps the load before it, and the diff util compares
     * the two.
     */
    var currentListData: ArrayList<ZPlatformContentPatternData> = arrayListOf()
    var oldListData: ArrayList<ZPlatformContentPatternData> = arrayListOf()
    var searchString: String? = null

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
        // Restores the general no-data text, because a search with no matches sets noDataErrorDesc
        // to empty.
        noDataErrorDesc = deskCommonUtil.getString(context, R.string.DeskPortal_Nodatamsg_general)
        deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)
        bundle?.getString("screenTitle")?.let {
            screenTitle = it
        }
        // needSearch depends on this map, so a bundle without "pickListData" leaves the search
        // icon hidden.
        bundle?.getSerializable("pickListData")?.let {
            allowedValues = it as HashMap<String,String>
            // Search is offered only for lists with more than five entries
            needSearch = allowedValues.size > 5
        }
        bundle?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let { currentSelectedId = it }
        // The top bar is requested first; the search bar replaces it only after a "zpsearch"
        // action.
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    /**
     * With no selected id, nothing is marked, because a String key never equals null.
     */
    open fun isSelected(key: String): Boolean {
        return key == currentSelectedId
    }

    override fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isReload: Boolean
    ) {
        // Each load starts from the full map, so deleting characters from the query brings rows
        // back.
        val listData = arrayListOf<ZPlatformContentPatternData>()
        allowedValues.keys.forEachIndexed { idx, key ->
            val value = allowedValues[key]
            // A null or empty query keeps every row, including rows whose label is null.
            if (!TextUtils.isEmpty(searchString)) {
                // Prefix match ignoring case: with query "en", "English" is kept and "French" is
                // dropped; a null label never matches.
                if (value?.startsWith(searchString!!, true) == true) {
                    val selectedKey = if (isSelected(key)) "selectedCell" else null
                    listData.add(ZPlatformContentPatternData(key, value, selectedKey))
                }
            } else {
                val selectedKey = if (isSelected(key)) "selectedCell" else null
                listData.add(ZPlatformContentPatternData(key, value, selectedKey))
            }
        }
        // Only an empty result with a query is reported as noData; an empty map without a query
        // reaches onSuccess as an empty list.
        if (listData.isEmpty() && !searchString.isNullOrEmpty()) {
            noDataErrorImg = R.drawable.zdp_ic_error_search
            noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
            noDataErrorRes = R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDesc = ""
            // Both row lists are emptied as well, so the next load's diff has no old rows to
            // compare.
            uiHandler?.clearData()
            oldListData.clear()
            currentListData.clear()
            onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
        } else {
            // The previous rows become the old snapshot before the new rows are stored, giving the
            // diff util both sides.
            oldListData.clear()
            oldListData.addAll(currentListData)
            currentListData.clear()
            onSuccess(listData)
            currentListData.addAll(listData)
        }

    }

    /**
     * Rows are matched by unique id, and they are unchanged only when label and pattern key both
     * match, so a change in selection makes a row rebind.
     */
    override fun getDiffUtil(): ZPlatformDiffUtil =
        object : ZPlatformDiffUtil() {
            override fun isItemSame(oldIdx: Int, newIdx: Int): Boolean {
                // With no previous rows, no pair is reported as the same item.
                if (oldListData.isEmpty()) {
                    return false
                }
                return oldListData[oldIdx].uniqueId == currentListData[newIdx].uniqueId
            }

            override fun isContentSame(oldIdx: Int, newIdx: Int): Boolean {
                return (oldListData[oldIdx].data as? String) == (currentListData[newIdx].data as? String) && oldListData[oldIdx].patternKey == (currentListData[newIdx].patternKey)
            }
        }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The label stored by getZPlatformListData; a non-String value binds as null.
        val originalData = data.data as? String
        items.forEach { viewData ->
            when (viewData.key) {
                "zpTickIcon" -> {
                    // The tick image is assigned to every row; no selection check is made here.
                    viewData.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select))
                }
                "zpItemLabel" -> {
                    viewData.setData(originalData)
                }
            }
        }

        return items
    }

    override fun bindDataError(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The no-data title is the current noDataErrorRes filled with searchString, and the image
        // follows the dark-theme flag.
        return ZDPCommonUtil.getInstance(context).bindErrorData(
            uiStateType,
            items,
            serverErrorHeaderRes,
            serverErrorDescRes,
            deskCommonUtil.getString(context, noDataErrorRes, searchString),
            -1,
            0,
            noDataErrorDesc,
            if (deskCommonUtil.isDarkTheme) noDataErrorImgDark else noDataErrorImg
        )
    }

    /**
     * The edit field is bound from searchString, so rebinding keeps the typed query; done shows
     * only when needDoneBtn is set.
     */
    override fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpsearcheditfield" -> it.setData(searchString)
                "zpScreenCollapsedStateTitle" -> it.setData(screenTitle)
                "zpclearicon" -> it.setImageData(
                    null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close))
                "zpback" -> it.setImageData(
                    null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back))
                "zpdone" -> {
                    it.setData(deskCommonUtil
                        .getString(context, R.string.DeskPortal_Options_done))
                    it.isHide = !needDoneBtn
                }
                "zpCollapsedStateSearchIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search))
                }
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpback" -> it.setImageData(null, deskCommonUtil
                    .getDrawable(context, R.drawable.zdp_ic_arrow_back))
                "zpscreentitle", "zpScreenCollapsedStateTitle" -> it.setData(screenTitle)
                "zpsearchicon", "zpCollapsedStateSearchIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search))
                    // The search icon shows only for lists with more than five entries.
                    it.isHide = !needSearch
                }
                "zpdone", "zpCollapsedStateDone" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_done))
                    it.isHide = !needDoneBtn
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when (actionKey) {
            "backPress" -> {
                // While searching, back leaves search mode and reloads the full list instead of
                // closing the sheet.
                if (isSearchEnabled) {
                    isSearchEnabled = false
                    fromIdx = 1
                    searchString = ""
                    uiHandler?.refresh()
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                } else {
                    navHandler?.onBackPressed()
                }
            }
            "zpsearch" -> {
                isSearchEnabled = true
                uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
            }
            "onLanguageItemClick" -> {
                // Language rows pass their unique id as the language; a null row or id ends the
                // action with no change.
                val id = data?.uniqueId ?: return
                ZDPortalConfiguration.setLanguage(id)
                navHandler?.onBackPressed()
            }
            "clearSearch" -> {
                // An empty query closes the search bar back to the top bar; otherwise the bar
                // stays open, the query is cleared and the full list reloads.
                fromIdx = 1
                if (searchString.isNullOrEmpty()) {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    isSearchEnabled = false
                }else{
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
                    searchString = ""
                    uiHandler?.refresh()
                }
                searchString = ""
            }
            "selectLookupItem", "onItemClick" -> {
                // The chosen row's key and label go back under getReqKey(), and the sheet is
                // closed by setResultAndFinish.
                data as ZPlatformContentPatternData
                val value = data.data as String
                navHandler?.setResultAndFinish(
                    getReqKey(),
                    Bundle().apply {
                        putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID, data.uniqueId)
                        putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL, value)
                    }
                )
            }
        }
    }

    override fun onExpanded() {
        super.onExpanded()
        val orientation = context.resources.configuration.orientation
        // Landscape always asks for the expanded layout; portrait asks for it only if a drag last
        // settled in STATE_EXPANDED.
        uiHandler?.setExpanded(
            orientation == Configuration.ORIENTATION_LANDSCAPE || currentBottomSheetState == BottomSheetBehavior.STATE_EXPANDED
        )
    }

    /**
     * Settled states without a drag before them are ignored, so they never overwrite the stored
     * state.
     */
    private fun changeBottomSheetState(newState: Int) {
        if (isSheetDragged) {
            currentBottomSheetState = newState
            isSheetDragged = false
        }
    }

    override fun onStateChanged(newState: Int) {
        super.onStateChanged(newState)
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                changeBottomSheetState(newState)
                // When needToCloseOnCollapse is set, collapsing closes the sheet; otherwise an
                // active query is dropped and the full list reloads.
                if (needToCloseOnCollapse) {
                    navHandler?.onBackPressed()
                }else{
                    if (!searchString.isNullOrEmpty()){
                        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                        isSearchEnabled = false
                        fromIdx = 1
                        // Set to null here and to "" elsewhere; both count as no query, because
                        // every check uses isNullOrEmpty or TextUtils.isEmpty.
                        searchString = null
                        uiHandler?.refresh()
                    }
                }
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                changeBottomSheetState(newState)
            }
            BottomSheetBehavior.STATE_DRAGGING -> {
                isSheetDragged = true
            }
        }
    }

    override fun onTextChange(recordId: String, fieldName: String, value: String?) {
        super.onTextChange(recordId, fieldName, value)
        // An empty value while no query is set causes no reload; a null value is ignored by the
        // let below.
        if (searchString.isNullOrEmpty() && value == "") {
            return
        }
        value?.let {
            fromIdx = 1
            // Typing "en" stores "en" and refreshes, so getZPlatformListData filters the rows
            // again by that prefix.
            searchString = it
            uiHandler?.refresh()
        }
    }
}
