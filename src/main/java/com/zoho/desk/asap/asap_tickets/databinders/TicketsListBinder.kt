/*
 * Binds a paged ticket list screen. getZPlatformListData asks TicketsAPIRepo either for a filtered
 * ticket list or, in search mode, for a search on the current text. renderTicketData then adds the
 * rows to currentListData and moves fromIdx forward in steps of 20. bindListItem and bindItems
 * fill each row and the floating header, and onResultData takes results from other screens to
 * change filters, search text or sort order and reset paging. initialize has to run first, because
 * it restores the saved status and sort and subscribes for results under currentStatus and, in
 * search mode, under the tickets ID.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class TicketsListBinder(context: Context) :
    ZDPortalListBinder(context, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Works both as the status filter sent to getTicketsList and as the request key that
     * onResultData matches results against. A value in the saved bundle replaces it.
     */
    private var currentStatus = "open"
    /**
     * This and the next two fields are the filter values sent to getTicketsList. onResultData
     * replaces them with the values from a result that comes back under currentStatus.
     */
    private var selectedDeptId = "101"
    private var selectedAccountId = "201"
    private var selectedTicketType = "1101"
    /**
     * Stays null until the sort picker returns a choice or initialize restores one. It is passed
     * as is to searchTickets.
     */
    private var currentSortOption : String? = null
    /**
     * Always derived from currentSortOption through changeSortLabelValue, and null only before the
     * first call.
     */
    private var currentSortLabelRes : Int? = null
    /**
     * Held from bindItems so that onResultData can reset the header's sort text and push only that
     * view through updateSegmentItemUI.
     */
    private var sortLabelView: ZPlatformViewData? = null
    private var isTicketFetchInProgress = false
    /**
     * Holds the repository's last more-data flag. getZPlatformListData ignores load-more requests
     * while it is false.
     */
    private var isLoadMoreAvailable = false
    private var selectedTicket: TicketEntity? = null
    /**
     * While false, getZPlatformListData returns without fetching and without calling either
     * callback. initialize clears it when it restores a saved status, and a result under
     * currentStatus sets it again.
     */
    private var resultSet = true
    private var sortOptionsMap: LinkedHashMap<String, String>? = null
    private var needRefreshAfterFetch = false
    /**
     * The last failure from fetchFailureHandler, which retryAction uses to pick its branch.
     */
    private var currentException: ZDPortalException? = null

    private var apiRepository: TicketsAPIRepo =
         TicketUtil.getInstance().getAPIRepoInstance(context)

    /**
     * Fills each ticket row's views with renderTicketMeta and then overrides the visibility of the
     * department and owner views from the current filters. Rows whose data is not a TicketEntity
     * come back unchanged.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        val ticket = data.data as? TicketEntity

        ticket?.let {
            items.forEach {

                // Runs before the visibility overrides below, so the when block wins over anything
                // this call sets for those keys.
                TicketBinderUtil.getInstance(context).renderTicketMeta(ticket, it, false, currentStatus)

                when(it.key){
                    "zpdepartmentname" -> {
                        // Department name is shown only when all departments are selected
                        it.isHide = selectedDeptId != "101" || it.isHide
                    }
                    "zpticketownerseparator", "zpticketowner" -> {
                        // Unlike the department case, this replaces isHide outright. The owner
                        // views are hidden only for type "1101" and shown for any other type.
                        it.isHide = selectedTicketType == "1101"
                    }
                }
            }
        }
        return items
    }

    /**
     * Restores the saved status and sort option, reports success, renders the list and header
     * segments, subscribes for results and sets the title.
     */
    override fun initialize(
        savedBundle: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((ZPUIStateType) -> Unit),
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(savedBundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // A restored status stops fetching (resultSet false) until onResultData gets a result
        // under that status key.
        savedBundle?.getString("currentStatus")?.let {
            resultSet = false
            currentStatus = it
        }
        onSuccess.invoke()
        // Restores the sort only when none is set yet, so a choice already made in this instance
        // is kept.
        if(currentSortOption == null){
            savedBundle?.getString("sortOption")?.let {
                currentSortOption = it
                changeSortLabelValue()
            }
        }

        listUIHandler.renderSegmentUI(ZPSegmentType.listItem)
        listUIHandler.renderSegmentUI(ZPSegmentType.floatingHeader)
        if(isSearchEnabled){

            navHandler?.subscribeForResult(
                ZDPCommonConstants.TICKETS_ID
            )
        }

        // Subscribes under the status string, which is why onResultData's first branch compares
        // requestKey with currentStatus.
        navHandler?.subscribeForResult(
            currentStatus
        )
        screenTitle = deskCommonUtil.getString(
            context,
            R.string.DeskPortal_Dashboard_myticket_title
        )
    }
    /**
     * Maps the sort key to its label. "122336" gives the created-time label, "122337" the
     * modified-time label, and any other value, null included, gives relevance.
     */
    private fun changeSortLabelValue() {
        this.currentSortLabelRes = when(currentSortOption){
            "122336" -> {
                 R.string.DeskPortal_Label_SortOption_created_time
            }
            "122337" -> {
                R.string.DeskPortal_Label_SortOption_modified_time
            }
            else -> {
                R.string.DeskPortal_Label_SortOption_relevance
            }
        }
    }

    /**
     * Builds the sort picker options once and caches them. LinkedHashMap keeps the order
     * relevance, created time, modified time.
     */
    private fun getMapForSortOption() : LinkedHashMap<String, String>{
        if(sortOptionsMap == null) {
            sortOptionsMap =
                LinkedHashMap<String, String>().apply {
                    put(
                        "122333",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_SortOption_relevance
                        )
                    )
                    put(
                        "122336",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_SortOption_created_time
                        )
                    )
                    put(
                        "122337",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_SortOption_modified_time
                        )
                    )
                }
        }
        // Safe to force here, because the block above fills the field whenever it is null.
        return sortOptionsMap!!
    }

    /**
     * Resets paging to the first page and empties the cached rows. Without the clear,
     * getZPlatformListData would hand back the cache instead of fetching. searchString takes the
     * given value, which may be null.
     */
    private fun refreshList(searchStr: String?){
        needRefreshAfterFetch = false
        currentListData.clear()
        searchString = searchStr
        fromIdx = 1
        uiHandler?.refresh()
    }

    /**
     * Adds one page of tickets to the cache and hands that page to the list. For example, starting
     * at fromIdx 1 with the fetch finished, the cache is cleared and fromIdx becomes 21, and the
     * next page moves it to 41. While the repository reports a fetch still in progress, the page
     * is neither cleared nor advanced, but its rows are still appended.
     */
    private fun renderTicketData(onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, ticketList: List<TicketEntity>, isLoadMoreAvailable: Boolean, isFetchInProgress: Boolean){
        this.isLoadMoreAvailable = isLoadMoreAvailable
        val dataList = arrayListOf<ZPlatformContentPatternData>()

        if(!isFetchInProgress){
            if (fromIdx == 1){
                currentListData.clear()
            }
            fromIdx += 20
        }

        ticketList.forEach { ticket ->
            dataList.add(ZPlatformContentPatternData(
                uniqueId = ticket.id.orEmpty(),
                data = ticket
            ))
        }
        currentListData.addAll(dataList)
        onListSuccess(dataList)
        // Sets load-more from the flag just stored, so the UI stops asking once the repository
        // reports no more data.
        uiHandler?.enableLoadMore(this.isLoadMoreAvailable)
    }

    /**
     * Binds the floating header: the down-arrow image and the sort label text taken from
     * currentSortLabelRes.
     */
    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>,
    ): ArrayList<ZPlatformViewData> {

        items.forEach {
            when {
                it.key == "zpSortDownArrow" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                }
                it.key == "ticketSearchSortLabel" -> {
                    sortLabelView = it
                    it.setData(currentSortLabelRes?.let { it1 ->
                        deskCommonUtil.getString(context, it1)
                    })
                }
            }
        }

        return items
    }

    /**
     * Handles the row tap, the add button and the sort button after the base class has handled the
     * action.
     */
    override fun doPerform(actionKey: String, pattern: ZPlatformPatternData?) {
        super.doPerform(actionKey, pattern)
        when(actionKey) {
            "openTicketDetail" -> {
                val ticketData = pattern as? ZPlatformContentPatternData
                // Stored so that getBundle can put this ticket's id, number and channel into the
                // detail screen's data.
                selectedTicket = ticketData?.data as? TicketEntity

                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .setNavigationKey(
                            "ticketDetailScreen"
                        ).setRequestKey(
                            requestKey = actionKey
                        ).passData(
                            getBundle(actionKey)
                        ).build()
                )
            }
            "addButtonClick" -> {
                val bundle = Bundle()
                var navKey = "ticketDepartmentScreen"
                // When a form to load is set, its department and layout ids go straight to the
                // property editor. Otherwise navigation goes to department selection.
                deskCommonUtil.getFormToLoad()?.let {
                    bundle.putString("departmentId", it.first)
                    bundle.putString("layoutId", it.second)
                    navKey = "ticketPropertyEditorScreen"
                }
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .setNavigationKey(
                            navKey
                        ).passData(
                            bundle
                        ).build()
                )
            }
            "onTicketSearchSort" -> {
                // The request key brings the picker's choice back to onResultData under
                // "onTicketSearchSort".
                navHandler?.startNavigation(
                    ZPlatformNavigationData().setRequestKey(
                        requestKey = actionKey
                    ).add().passData(
                        getBundle(actionKey)
                    ).build()
                )
            }
        }
    }

    /**
     * Adds data for each action on top of the base bundle. Any other action key gets only the base
     * bundle.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey){
            "openTicketDetail" -> {
                bundle.putBoolean(
                    "isHideSideMenu", isHideSideMenu
                )

                // With no ticket selected, only the side-menu flag is added.
                selectedTicket?.let {
                    bundle.putString("ticketId", it.id)
                    bundle.putString("ticketNumber", it.ticketNumber)
                    bundle.putString("ticketChannel", it.channel)
                }
            }
            "onTicketSearchSort" -> {
                // With no sort option set yet, relevance is shown as the selected one.
                (currentSortOption ?: "122333").let {
                            bundle.putAll(
                                this.zdpCommonUtil.getBundleForPickList(
                                    getMapForSortOption(),
                                    deskCommonUtil.getString(
                                        context,
                                        R.string.DeskPortal_Label_sory_by
                                    ),
                                    it
                                )
                            )

                }
            }
        }

        return bundle
    }

    /**
     * Matches the step of 20 that renderTicketData adds to fromIdx.
     */
    override fun getLoadMoreOffset(): Int {
        return 20
    }

    /**
     * Produces list data. It returns cached rows when it can, otherwise it runs a search or a
     * filtered fetch starting at fromIdx, and sets the empty-state and error texts for whichever
     * path runs.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        typeOfData: String?,
        isLoadMore: Boolean
    ){

        if(!resultSet){
            return
        }

        // A first-page request that finds cached rows hands the cache back with no network call.
        if(!(isLoadMore || currentListData.isEmpty())){
            onListSuccess.invoke(currentListData)
            return
        }else if((isLoadMore && !isLoadMoreAvailable)){
            return
        }

        // These local functions capture onListSuccess and onFail so they can be passed to the
        // repository as function references.
        fun renderTicketsHandler(list: List<TicketEntity>, hasMoreData: Boolean, isFetchInProgress: Boolean){
            this.renderTicketData(onListSuccess,  list, hasMoreData, isFetchInProgress)
        }

        fun searchFailureHandler(exception: ZDPortalException){
            checkDataAndInvokeOnFail(onFail, exception)
        }

        fun searchSuccessHandler(list: List<TicketEntity>, hasMoreData: Boolean, searchStr: String){
            // Drops responses for an older search text. For example, a reply for "ab" that arrives
            // after the text has become "abc" is ignored.
            if(searchStr == searchString) {
                renderTicketData(onListSuccess, list, hasMoreData, false)
            }
        }

        if(isSearchEnabled) {

            searchString?.let {
                if(it.isNotBlank()) {
                    noDataErrorImg = R.drawable.zdp_ic_error_search
                    noDataErrorImgDark  = R.drawable.zdp_ic_error_search_night
                    noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                    noDataErrorDescRes = ""
                    // The return keeps the filtered fetch from running as well.
                    apiRepository.searchTickets(::searchFailureHandler, ::searchSuccessHandler, it, fromIdx, currentSortOption)
                    return
                }
            }
            /* Null or blank search string processing */
            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
            noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
            noDataErrorImg  = R.drawable.zdp_ic_start_search
            noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
            onFail(ZPUIStateType.noData)
            return
        }

        if(!isSearchEnabled){
            fun fetchFailureHandler(exception: ZDPortalException){
                isTicketFetchInProgress = false
                noDataErrorImg  = R.drawable.zdp_ic_error_no_tickets
                noDataErrorImgDark = R.drawable.zdp_ic_error_no_tickets_night
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_tickets_header
                noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_tickets_desc)
                serverErrorHeaderRes = R.string.DeskPortal_Errormsg_ticket_fetch_failed
                // The add-ticket button text is offered when there is no platform info or adding
                // is allowed, and -1 is stored otherwise.
                addBtnMsg = if(TicketUtil.getInstance().platFormInfo == null || TicketUtil.getInstance().platFormInfo?.isAddTicketAllowed() == true){
                    R.string.DeskPortal_Dashboard_addticket_title
                } else {
                    -1
                }
                currentException = exception
                // The error goes through the same checkDataAndInvokeOnFail path that search
                // failures use.
                searchFailureHandler(exception)
            }
            fun fetchSuccessHandler(list: List<TicketEntity>, hasMoreData: Boolean, isFetchInProgress: Boolean){
                isTicketFetchInProgress = isFetchInProgress
                renderTicketsHandler(list, hasMoreData, isFetchInProgress)
            }

            apiRepository.getTicketsList(::fetchFailureHandler, ::fetchSuccessHandler, fromIdx, currentStatus, selectedTicketType, selectedDeptId, selectedAccountId)
        }
    }

    /**
     * Applies results from subscribed keys and child screens. The shared flag refreshWithLastKey
     * decides at the end whether refreshList runs.
     */
    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        var refreshWithLastKey = true
        var searchStr: String? = null
        // A missing bundle or missing key counts as no refresh requested.
        val refreshRequired = bundle?.getBoolean("needRefresh", false) == true
        when(requestKey){
            currentStatus -> {
                bundle?.getString("deptId")?.let {
                    this.selectedDeptId = it
                }
                bundle?.getString("ticketType")?.let {
                    this.selectedTicketType = it
                }
                bundle?.getString("accountId")?.let {
                    this.selectedAccountId = it
                }
                // When fetching is already on and no refresh is asked for, the new filters are
                // only stored. Otherwise fetching is turned back on and the list refreshes, which
                // is how a restored status first gets its data.
                if(resultSet && !refreshRequired){
                    refreshWithLastKey = false
                } else {
                    resultSet = true
                }
            }

            ZDPCommonConstants.TICKETS_ID -> {
                searchStr = bundle?.getString("searchString")
                // Refreshes only when the returned search text differs from the current one, and
                // refreshList then takes the new text.
                refreshWithLastKey = searchStr != searchString
            }

            "openTicketDetail" -> {
                refreshWithLastKey = false

                // The detail screen asked for a reload, so the list refreshes with the current
                // search and the result is passed on to the parent.
                if(refreshRequired){
                    refreshList(searchString)
                    navHandler?.setParentResult(requestKey, bundle)
                }
            }
            "onTicketSearchSort" ->{
                refreshWithLastKey = false
                val selectedItemKey = bundle?.getString("selectedId")
                // Choosing the same option again does nothing.
                if(currentSortOption != selectedItemKey){
                    currentSortOption = selectedItemKey
                    changeSortLabelValue()
                    fromIdx = 1
                    // Paging is reset here directly instead of through refreshList, so
                    // searchString stays as it is.
                    currentListData = arrayListOf()
                    uiHandler?.refresh()

                    sortLabelView?.let {

                        it.setData(currentSortLabelRes?.let { it1 ->
                            deskCommonUtil.getString(
                                context,
                                it1
                            )
                        })
                        // Only the header's label view is updated, which needs the view captured
                        // in bindItems.
                        uiHandler?.updateSegmentItemUI(ZPSegmentType.floatingHeader, it)
                    }
                }
            }

            else -> {
                refreshWithLastKey = false
            }

        }
        if(refreshWithLastKey){
            refreshList(searchStr)
        }
    }

    /**
     * Error code 104 from the last fetch failure opens the "navigateToAddTicket" screen. Any other
     * code, or no stored failure, just refreshes the list.
     */
    override fun retryAction() {
        fun retryHandler(navKey: String){
            navHandler?.startNavigation(
                ZPlatformNavigationData().add()
                    .setNavigationKey(
                        navKey
                    ).passData(
                        getBundle("")
                    ).build()
            )
        }
        currentException?.let {
            when(it.errorCode){
                104 -> {
                    retryHandler("navigateToAddTicket")
                }

                else -> {
                    uiHandler?.refresh()
                }
            }
        } ?: uiHandler?.refresh()
    }
}
