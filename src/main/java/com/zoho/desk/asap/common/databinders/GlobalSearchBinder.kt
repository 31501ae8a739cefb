/*
 * Drives a global search list screen. It receives a search string as a navigation result, requests
 * matching tickets, community topics and help-center articles from the portal API 50 rows at a
 * time, and binds each row's title, time and module label. Tapping a row opens the matching detail
 * screen. `initialize` subscribes under `ALL_ID`, and `onResultData` stores a new query, clears
 * the cached rows, resets `offset` and refreshes the UI. `doPerform` saves the tapped item's id
 * and module fields in shared properties, which `getBundle` then reads. So on the `openDetail`
 * path, `getBundle` depends on `doPerform` having run first.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.ArrayList
import java.util.HashMap

class GlobalSearchBinder(c: Context) : ZDPortalListBinder(c){

    val apiRepository = DeskBaseAPIRepository.getInstance(context)
    /**
     * 1-based "from" value sent to the search API. It grows by 50 after each full page, so it goes
     * 1, 51, 101 and so on, and a new query sets it back to 1.
     */
    var offset = 1
    var ticketNumber: String? = null
    var communitySubject: String? = null
    var articleTitle: String? = null
    var categoryName: String? = null
    var moduleName: String? = null
    var selectedId: String? = null
    /**
     * True only when the last response held exactly 50 rows; it decides whether load-more stays
     * enabled.
     */
    var hasMore = false
    /**
     * Module names taken from the launch bundle and joined into the "searchModule" parameter of
     * each request.
     */
    var globalSearchPages: ArrayList<String>? = null

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        globalSearchPages = bundle?.getStringArrayList("globalSearchPages")
        // Without this subscription, search strings sent under `ALL_ID` would never reach
        // `onResultData`.
        navHandler?.subscribeForResult(ZDPCommonConstants.ALL_ID)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        onSuccess()
    }

    /**
     * Matches the page size sent as "limit" and the 50-row check that sets `hasMore`.
     */
    override fun getLoadMoreOffset(): Int {
        return 50
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        s: String?,
        isSearch: Boolean
    ) {
        // Calls the API only when nothing is cached or the call is a search; otherwise it hands
        // back the rows already loaded.
        if (currentListData.isEmpty() || isSearch) {
            // A null or blank query skips the request and shows the "start searching" empty state
            // in the `run` block below.
            searchString?.takeIf { it.isNotBlank() }?.let { c ->
                noDataErrorImg = R.drawable.zdp_ic_error_search
                noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDescRes = ""
                val callback = object : ZDPortalCallback.GlobalSearchCallback {
                    override fun onException(e: ZDPortalException) {
                        invokeOnFail(onFail, e)
                    }

                    override fun onSearchCompleted(data: JsonObject?) {
                        // Ignore results of a query that has since been replaced
                        if (c == searchString) {
                            // If the response or its "data" member is null, `dataArray` is null
                            // and the size check below is false. The else branch then delivers an
                            // empty list and turns load-more off.
                            val dataArray = data?.get("data")?.asJsonArray
                            if (dataArray?.size() == 0) {
                                onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
                            } else {
                                // A short page, such as 37 rows, disables load-more. A full page
                                // of 50 keeps it on, even when it happens to be the last page.
                                hasMore = dataArray?.size() == 50
                                if (hasMore) {
                                    // `offset` moves before the rows are delivered, so a first
                                    // full page requested from 1 leaves the next request starting
                                    // at 51.
                                    offset += 50
                                }
                                val items = ArrayList<ZPlatformContentPatternData>()
                                dataArray?.forEach {
                                    val item = it as JsonObject?
                                    if (item != null) {
                                        // Each row is keyed by the item's "id" and carries the
                                        // whole JSON object for `bindListItem` and `doPerform`.
                                        items.add(
                                            ZPlatformContentPatternData(
                                                item.get("id")?.asString!!,
                                                item
                                            )
                                        )
                                    }
                                }
                                // Appending to the cache lets a later non-search call replay every
                                // page loaded so far, not just the last one.
                                currentListData.addAll(items)
                                onListSuccess.invoke(items)
                                uiHandler?.enableLoadMore(hasMore)
                            }
                        }
                    }
                }

                val map = HashMap<String, String>()
                map["from"] = offset.toString()
                map["limit"] = 50.toString()
                // Pages list sent as a comma separated value without brackets or spaces
                map["searchModule"] = globalSearchPages.toString().removeSurrounding("[", "]").replace(" ", "")
                map["searchStr"] = c
                // Results are requested in the language held by the shared `DeskCommonUtil`
                // instance.
                map["locale"] = DeskCommonUtil.getInstance().language
                apiRepository.globalSearch(callback, map)
            } ?: run {
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
                noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
                noDataErrorImg = R.drawable.zdp_ic_start_search
                noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
                onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            }
        } else {
            // The cached rows are delivered as they are, with no network call.
            onListSuccess.invoke(currentListData)
        }
    }

    override fun retryAction() {
        super.retryAction()
        // After the base retry handling, refreshing the UI leads to a fresh list request for the
        // current query.
        uiHandler?.refresh()
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        // Only results under `ALL_ID` that carry a bundle are handled here; other keys go only to
        // the superclass.
        if (requestKey == ZDPCommonConstants.ALL_ID && bundle != null) {
            val searchQuery = bundle.getString("searchString")
            // Repeating the current query changes nothing; a new query empties the cache and the
            // rows shown and resets "from" to 1, so the next list request searches again from the
            // first page.
            if (searchQuery != null && searchQuery != searchString) {
                searchString = searchQuery
                currentListData.clear()
                uiHandler?.clearData()
                offset = 1
                uiHandler?.refresh()
            }
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        (data.data as JsonObject?)?.let { item ->
            var title = ""
            var subTitle = ""
            var time=""
            // Each module keeps its title and timestamp under different keys. A module other than
            // these three leaves title, subtitle and time as empty strings.
            when (item.get("module").asString) {
                "tickets" -> {
                    title = item.get("subject").asString
                    time=item.get("customerResponseTime").asString
                    subTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_myticket_title)
                }
                "Community" -> {
                    title = item.get("subject").asString
                    time=item.get("createdTime").asString
                    subTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
                }
                "Solutions" -> {
                    title = item.get("title").asString
                    time=item.get("createdTime").asString
                    subTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
                }
            }
            // Fills only the views keyed "subject", "dueDate" and "contactName"; views with other
            // keys are returned unchanged. "dueDate" shows the item's time formatted by
            // `getDisplayTimeString`.
            list.forEach {
                when (it.key) {
                    "subject" -> it.setData(title)
                    "dueDate" -> it.setData(deskCommonUtil.getDisplayTimeString(context,time).toString())
                    "contactName" -> it.setData(subTitle)
                }
            }

        }
        return list
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if(actionKey=="openDetail"){
            // Taps on rows without a JSON object are ignored.
            val item = (data as ZPlatformContentPatternData).data as JsonObject? ?: return
            // `selectedId` and `moduleName` are kept in properties because the navigation bundle
            // is built afterwards by `getBundle`, which reads them.
            selectedId = item.get("id").asString
            moduleName = item.get("module").asString
            when (moduleName) {
                "Solutions" -> {
                    articleTitle = item.get("title").asString
                    // The article's category name is read from the nested "category" object of the
                    // search item.
                    categoryName = item.get("category").asJsonObject.get("name").asString
                    navHandler?.startNavigation(
                        ZPlatformNavigationData()
                            .add()
                            .setNavigationKey(
                                "kbArticleDetailScreen"
                            )
                            .passData(getBundle(actionKey))
                            .build()
                    )
                }

                "Community" -> {
                    // Only the subject is saved for a community topic; its id is already in
                    // `selectedId`.
                    communitySubject = item.get("subject").asString
                    navHandler?.startNavigation(
                        ZPlatformNavigationData()
                            .add()
                            .setNavigationKey(
                                "communityTopicDetailScreen"
                            )
                            .passData(getBundle(actionKey))
                            .build()
                    )
                }

                "tickets" -> {
                    // The ticket number is passed along with the ticket id in the navigation
                    // bundle.
                    ticketNumber = item.get("ticketNumber").asString
                    navHandler?.startNavigation(
                        ZPlatformNavigationData()
                            .add()
                            .setNavigationKey(
                                "ticketDetailScreen"
                            )
                            .passData(getBundle(actionKey))
                            .build()
                    )
                }
            }
        }
    }

    /**
     * Starts from the superclass bundle and adds, for `openDetail` only, the arguments each detail
     * screen reads. The values come from the fields set in `doPerform`.
     */
    override fun getBundle(actionKey: String): Bundle {
        return super.getBundle(actionKey).also {
            if(actionKey=="openDetail"){
                moduleName?.let { module ->
                    when (module){
                        "tickets" -> {
                            it.putString("ticketId",selectedId)
                            it.putString("ticketNumber",ticketNumber)
                        }
                        "Community" -> {
                            it.putString("communityTopicId",selectedId)
                            it.putString("topicSubject",communitySubject)
                            // The "isLocked" and "communityPermission" keys are written with null
                            // values rather than left out.
                            it.putString("isLocked",null)
                            it.putString("communityPermission",null)
                        }
                        "Solutions" -> {
                            it.putString("articleId",selectedId)
                            it.putString("categoryName",categoryName)
                            it.putString("articleTitle",articleTitle)
                        }
                    }
                }
                // Every detail screen opened from search is asked to hide the side menu, whatever
                // the module.
                it.putBoolean("isHideSideMenu",true)
            }
        }
    }
}
