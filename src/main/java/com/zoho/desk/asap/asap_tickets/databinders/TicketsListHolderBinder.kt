/*
 * Drives the my-tickets screen as three pager pages (open, closed and on hold) that share one set
 * of filter choices. Results from the filter screen and from other screens arrive in onResultData.
 * They update the selected department, account and ticket type and mark lists as stale in
 * listAndRefreshMap. When a page is selected, the filter state and that page's stale flag are
 * published as a result under the page's key, and then that flag is cleared. initialize must run
 * first because it seeds the three map keys that the refresh logic iterates.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TicketsListHolderBinder(c: Context): ZDPortalDetailsBinder(c,ZDPCommonConstants.TICKETS_ID) {

    /**
     * Set once a ticketId in the start bundle has opened the detail screen, so a later initialize
     * with such a bundle does not push the detail screen again.
     */
    private var ticketNavToDetails = false

    private val appContext: Context = c

    /**
     * Used here only to fetch departments before the header is rendered.
     */
    private var apiRepository: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(c)

    /**
     * Default ids sent in every state bundle until a filterTicket result replaces them.
     */
    private var selectedDeptId = "101"

    private var selectedAccountId = "201"

    /**
     * The display names start as the all-departments and all-accounts labels, and a filter result
     * that changes only a name never marks lists as stale.
     */
    private var selectedDeptName = deskCommonUtil
        .getString(
            context,
            com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Ticket_Label_all_dept
        )

    private var selectedAccountName = deskCommonUtil
        .getString(
            context,
            com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Ticket_Label_all_account
        )

    /**
     * Replaced only by a ticketType value from a filterTicket result.
     */
    private var selectedTicketType = "1101"


    /**
     * Key of the visible page. It must match a listAndRefreshMap key, because the stale flag is
     * read under it and results are published under it.
     */
    private var currentList = "open"

    /**
     * Stale flag for each list, where true means the next state bundle for that list carries
     * needRefresh true. It is empty until initialize adds the three keys.
     */
    private val listAndRefreshMap = HashMap<String, Boolean>()

    // Marks every list as needing a refresh, optionally pushing the state to the current list right away
    private fun changeListRefreshState(andNotify: Boolean = true) {
        // Only keys that already exist are flagged, so before initialize this does nothing.
        listAndRefreshMap.keys.forEach {
            listAndRefreshMap[it] = true
        }
        if(andNotify) {
            notifyCurrentListAndSaveForOtherList(getCurrentStateBundle())
        }
    }

    /**
     * The current page gets its state with its own stale flag, and then the flag is cleared. For
     * example, after a filter change while on open, switching to closed delivers needRefresh true
     * to closed once, and a second visit to closed delivers false.
     */
    private fun checkAndSetResultForCurrentScreen() {
        notifyCurrentListAndSaveForOtherList(getCurrentStateBundle())
        listAndRefreshMap[currentList] = false
    }

    /**
     * Fills the given bundle, or a new one, with the filter ids, names and type, plus the current
     * list's stale flag. A missing map entry counts as false.
     */
    private fun getCurrentStateBundle(resBundle: Bundle? = null): Bundle {
        (resBundle?:Bundle()).let {
            it.putString("deptId", selectedDeptId)
            it.putString("accountId", selectedAccountId)
            it.putString("accountName", selectedAccountName)
            it.putString("departmentName", selectedDeptName)
            it.putString("ticketType", selectedTicketType)
            it.putBoolean("needRefresh", listAndRefreshMap[currentList] == true)
            return it
        }
    }

    /**
     * Publishes the bundle as a result under the current list's key.
     */
    private fun notifyCurrentListAndSaveForOtherList(resultBundle: Bundle?) {
        resultBundle?.let {
            getNavHandler()?.setResult(currentList, it)
        }
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach {
            // The content filter item gets the same filter icon as the top bar's zpticketFilter
            // item.
            if(it.key == "zpFilter") {
                it.setImageData(
                    null, deskCommonUtil
                        .getDrawable(context, com.zoho.desk.asap.asap_tickets.R.drawable.zdp_ic_action_filter)
                )
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        super.bindTopNavigation(items)
        items.find { it.key == "zpticketFilter" }?.apply {
            setImageData(
                null, deskCommonUtil
                    .getDrawable(context, com.zoho.desk.asap.asap_tickets.R.drawable.zdp_ic_action_filter)
            )
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Filter navigation carries a request key, so its result comes back to onResultData as
        // filterTicket. Search navigation is added without a request key.
        if(actionKey == "filterTicket") {
            getNavHandler()?.startNavigation(
                ZPlatformNavigationData()
                    .setRequestKey(actionKey)
                    .passData(getBundle(actionKey))
                    .build()
            )
        } else if(actionKey == "zpsearch") {
            getNavHandler()?.startNavigation(ZPlatformNavigationData().add().passData(getBundle(actionKey)).build())
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // Search and language-chooser bundles are left without the filter state. Every other
        // action, including filterTicket, carries the current choices and stale flag.
        if(actionKey != "zpsearch" && actionKey != "onLangChoserClick") {
            return getCurrentStateBundle(bundle)
        }
        return bundle
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // The header is rendered empty whether the request succeeds or fails
        apiRepository.fetchDepartments(
            {
                val platformContentPatternData = ZPlatformContentPatternData("", "")
                onHeaderSuccess(platformContentPatternData)
            },
            {
                val platformContentPatternData = ZPlatformContentPatternData("", "")
                onHeaderSuccess(platformContentPatternData)
            }
        )
    }

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData>? {
        // Page order must match the positions handled in onPageSelected: 0 is open, 1 is closed
        // and 2 is onhold. Each page uses ticketListScreen with currentStatus set to its own key.
        val viewPagerTitles = arrayListOf<ZPlatformPageContentPatternData>()
        val bundle = Bundle()
        bundle.putString("currentStatus", "open")
        viewPagerTitles.add( ZPlatformPageContentPatternData(
                "open",  "ticketListScreen",
                bundle,
                deskCommonUtil
                    .getString(
                        appContext,
                        com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Label_status_open
                    )
            )
        )
        val closeBundle = Bundle()
        closeBundle.putString("currentStatus", "closed")
        viewPagerTitles.add( ZPlatformPageContentPatternData(
                "closed",  "ticketListScreen",
                closeBundle,
                deskCommonUtil
                    .getString(
                        appContext,
                        com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Label_status_closed
                    )
            )
        )
        val holdBundle = Bundle()
        holdBundle.putString("currentStatus", "onhold")
        viewPagerTitles.add( ZPlatformPageContentPatternData(
                "onhold",  "ticketListScreen",
                holdBundle,
                deskCommonUtil
                    .getString(
                        appContext,
                        com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Label_status_on_hold
                    )
            )
        )
        return viewPagerTitles
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)

        // A ticketId in the start bundle forwards that whole bundle to ticketDetailScreen before
        // the title and segments are set up.
        if(bundle != null && bundle.getString("ticketId") != null) {
            if(!ticketNavToDetails) {
                getNavHandler()?.startNavigation(
                    ZPlatformNavigationData()
                        .passOn().add()
                        .setNavigationKey("ticketDetailScreen")
                        .passData(bundle)
                        .build()
                )
            }
            ticketNavToDetails = true
        }

        setScreenTitle(deskCommonUtil
            .getString(context, com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Dashboard_myticket_title))

        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // Seeding the keys here is what lets changeListRefreshState flag them. Running initialize
        // again resets every list to not stale.
        listAndRefreshMap["open"] = false
        listAndRefreshMap["closed"] = false
        listAndRefreshMap["onhold"] = false
        // With this subscription, addTicketRes results reach onResultData, where needRefresh true
        // flags every list and notifies the current one.
        getNavHandler()?.subscribeForResult("addTicketRes")
    }

    override fun onPageSelected(
        recordId: String,
        fieldName: String,
        position: Int
    ) {
        super.onPageSelected(recordId, fieldName, position)
        // A position outside 0 to 2 keeps the previous list, which is still notified again below.
        when(position) {
            0 -> {
                currentList = "open"
            }
            1 -> {
                currentList = "closed"
            }
            2 -> {
                currentList = "onhold"
            }
        }
        checkAndSetResultForCurrentScreen()
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        if(requestKey == "filterTicket") {
            // Any of the three ids being present counts as a change, even if the value equals the
            // current one. Names alone never count.
            var isChanged = false
            bundle?.getString("deptId")?.let {
                isChanged = true
                selectedDeptId = it
            }
            bundle?.getString("accountId")?.let {
                isChanged = true
                selectedAccountId = it
            }
            bundle?.getString("ticketType")?.let {
                isChanged = true
                selectedTicketType = it
            }
            bundle?.getString("departmentName")?.let {
                selectedDeptName = it
            }
            bundle?.getString("accountName")?.let {
                selectedAccountName = it
            }
            if(isChanged) {
                changeListRefreshState()
            }
        } else if(requestKey == "openTicketDetail") {
            // After a ticket detail result with needRefresh, the lists are flagged but the current
            // one is not notified now. Each list gets the flag when its page is next selected.
            if(bundle != null && bundle.getBoolean("needRefresh", false)) {
                changeListRefreshState(false)
            }
        } else if(bundle != null && bundle.getBoolean("needRefresh", false)) {
            // Any other result, such as addTicketRes, with needRefresh true flags all lists and
            // notifies the current one at once.
            changeListRefreshState()
        }
    }


}
