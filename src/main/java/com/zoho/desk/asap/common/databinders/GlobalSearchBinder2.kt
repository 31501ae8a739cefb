/*
 * Runs a tabbed global search screen, with one page each for the knowledge base, community and
 * tickets, plus an optional "all" page in front. initialize reads the module and category ids from
 * the bundle, getZPlatformHeaderData builds the page list once, and bindItems picks the starting
 * tab. After that, text changes and tab switches forward the search string to the selected page
 * through navHandler.setResult on the main thread. The search field and clear icon are captured in
 * bindTopNavigation and later reused by doPerform and onTextChange.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GlobalSearchBinder2 (c: Context) : ZDPortalDetailsBinder(c) {

    /**
     * Both are assigned in bindTopNavigation, so doPerform("clearSearch") and onTextChange depend
     * on that bind having run first.
     */
    private lateinit var searchField: ZPlatformViewData;
    private lateinit var clearIconView: ZPlatformViewData;
    var searchString: String? = null;
    var selectedPageIndex: Int? = null;
    var currentModule: String? = null;
    var kbSearchCategoryId: String? = null;
    var communitySearchCategoryId: String? = null;
    private val hostContext = c;
    private val allPageKey = "101"
    private val kbPageKey = "102"
    private val communityPageKey = "103"
    private val ticketPageKey = "104"

    /**
     * Kept parallel to pages: every add in buildSearchPages, including the insert at index 0, goes
     * to both lists, so a tab index picks the matching module id.
     */
    val pageIds2: ArrayList<String> = ArrayList<String>()
    val pages = ArrayList<ZPlatformPageContentPatternData>()

    // Waits for the given delay, then hands the search string to the selected page on the main thread
    private fun updateResult(delayTime: Long) {
        // Each call launches its own coroutine in a new scope, so every qualifying text change
        // produces its own delayed setResult.
        CoroutineScope(Dispatchers.IO + Job()).launch {
            delay(delayTime)
            // Nothing is sent until the pages exist and a tab has been selected.
            if(pageIds2.isNotEmpty() && selectedPageIndex != null) {
                val bundle = Bundle()
                bundle.putString("searchString", searchString)
                // The index is read after the delay, so the tab selected when the wait ends
                // receives the string.
                val destinationPage = pageIds2[selectedPageIndex!!]
                withContext(Dispatchers.Main) {
                    navHandler?.setResult(destinationPage, bundle)
                }
            }
        }
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val pageView = items.firstOrNull { it.key == "global-TabViewPagingLayout" }
        pageView?.let {
            // With no selection yet, the tab comes from currentModule. For example, pageIds2
            // [ALL_ID, KB_ID, TICKETS_ID] with currentModule KB_ID gives index 1, and an absent
            // module gives -1.
            val pageIndex: Int = if (selectedPageIndex != null) selectedPageIndex!!
            else {
                val selectedIndex = pageIds2.indexOf(currentModule)
                selectedIndex
            }
            it.setData(rawData = pageIndex)
        }

        return items
    }

    private fun buildSearchPages() {

        // Both lists are cleared first, so a rebuild after a locale change does not duplicate
        // tabs.
        pages.clear()

        // One Bundle instance is shared by every page built here.
        val bundle = Bundle()
        val segmentLabel: ArrayList<String> = arrayListOf()
        bundle.putBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH, true)
        bundle.putBoolean("isHideSideMenu", true)
        pageIds2.clear()

        // The order of these blocks (KB, community, tickets) sets the tab order and the order of
        // segmentLabel.
        if(zdpCommonUtil.isKBAvailable()) {
            bundle.putString("kbSearchCategoryId", kbSearchCategoryId)
            pages.add(ZPlatformPageContentPatternData(kbPageKey, "kbArticleChildListScreen", bundle, deskCommonUtil.getString(hostContext, R.string.DeskPortal_Dashboard_helpcenter_title)))
            segmentLabel.add("SOLUTIONS")
            pageIds2.add(ZDPCommonConstants.KB_ID)
        }

        if(zdpCommonUtil.isCommunityAvailable()) {
            bundle.putString("sortOption", "122333")
            bundle.putString("communitySearchCategoryId", communitySearchCategoryId)
            pages.add(ZPlatformPageContentPatternData(communityPageKey, "communityGlobalSearchTopicListScreen", bundle, deskCommonUtil.getString(hostContext, R.string.DeskPortal_Dashboard_community_title)))
            segmentLabel.add("COMMUNITY")
            pageIds2.add(ZDPCommonConstants.COMMUNITY_ID)
        }

        if (prefUtil.isUserSignedIn()) {
            bundle.putString("sortOption", "122333")
            pages.add(
                ZPlatformPageContentPatternData(
                    ticketPageKey,
                    "ticketChildListScreen",
                    bundle,
                    deskCommonUtil.getString(hostContext, R.string.DeskPortal_Dashboard_myticket_title)
                )
            )
            segmentLabel.add("CASES")
            pageIds2.add(ZDPCommonConstants.TICKETS_ID)
        }

        // Being signed in always adds the tickets page, so this requires it plus at least one
        // other page and no department id. For example, KB plus tickets yields pages [All, KB,
        // Tickets].
        if (pages.size > 1 && prefUtil.isUserSignedIn() && TextUtils.isEmpty(prefUtil.getDepartmentId())) {
            // The labels of the other tabs go into the bundle for the "all" page.
            bundle.putStringArrayList(
                "globalSearchPages", segmentLabel
            )
            pages.add(
                0,
                ZPlatformPageContentPatternData(
                    allPageKey,
                    "globalSearchAllChildListScreen",
                    bundle,
                    deskCommonUtil.getString(hostContext, R.string.DeskPortal_Community_sub_forum_filter_all)
                )
            )
            pageIds2.add(
                0, ZDPCommonConstants.ALL_ID
            )
        }
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.forEach {
            if (it.key == "zpsearcheditfield") {
                searchField = it
                // Focus goes to the search field whenever the top bar is bound.
                uiHandler?.requestFocusItemUI(it.key)
                it.setData(
                    data = searchString ?: "",
                    placeHolderData = deskCommonUtil.getString(hostContext, R.string.DeskPortal_Options_search),
                )
            } else if (it.key == "zpclearicon") {
                // The clear icon is hidden when the search string is null or blank.
                it.hide = searchString.isNullOrBlank()
                clearIconView = it

                it.setImageData(
                    drawable = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_close
                    )
                )
            }
        }
         return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if(actionKey == "clearSearch") {
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, searchField.setData(""))
            uiHandler?.requestFocusItemUI("zpsearcheditfield")
        }
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (header: ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // Pages are built lazily once, and only resumeFromBackStack rebuilds them later.
        if(pages.isEmpty()) {
            buildSearchPages()
        }
        onHeaderSuccess(ZPlatformContentPatternData("1"))
    }

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData> {
        // Returns the same list instance that buildSearchPages clears and refills.
        return pages
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        // With a null bundle all three stay null, and a null currentModule makes the indexOf in
        // bindItems return -1.
        currentModule = bundle?.getString("currentModule")
        kbSearchCategoryId = bundle?.getString("kbSearchCategoryId")
        communitySearchCategoryId = bundle?.getString("communitySearchCategoryId")
        detailUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        detailUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        detailUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        onSuccess()
    }

    override fun onPageSelected(recordId: String, fieldName: String, index: Int) {
        super.onPageSelected(recordId, fieldName, index)
        selectedPageIndex = index;
        // A zero delay hands the current search string to the newly selected tab at once.
        updateResult(0)

    }

    override fun onTextChange(recordId: String, fieldName: String, text: String?) {
        super.onTextChange(recordId, fieldName, text)
        // An update is sent only when the old or new text is non-blank and the two differ, with
        // null treated as "". For example, "ab" to "" updates after 500 ms, while null to "  "
        // does not.
        val if_about_to_update: Boolean = (!searchString.isNullOrBlank() || !text.isNullOrBlank()) && (searchString?:"" != (text ?:""))
        searchString = text
        if(if_about_to_update)
         updateResult(500)

        // The clear icon is refreshed only when a UI handler is present.
        uiHandler?.let {
            clearIconView.hide = searchString.isNullOrEmpty()
            it.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, clearIconView)
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()

        // Rebuilding regenerates the page titles from string resources for the new locale.
        if(isLocaleChanged()) {
            buildSearchPages()
        }
    }
}
