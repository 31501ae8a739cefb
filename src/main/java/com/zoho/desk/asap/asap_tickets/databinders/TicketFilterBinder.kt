/*
 * Drives a filter screen that lists a department picklist, an account picklist and ticket type
 * rows (my, team and CC tickets), then returns the chosen values to the caller. initialize
 * restores earlier choices from the saved bundle and renders the segments. getZPlatformListData
 * fetches departments and accounts through a shared ASAPDispatcherGroup and builds the rows in its
 * notify callback. Each row is also stored in viewDataMap by unique id, so doPerform and
 * onResultData can re-render single rows after a click or a lookup result. doneSelection packs the
 * current ids and names into a bundle under the same keys that initialize reads.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class TicketFilterBinder(var c: Context) :
    ZDPortalListBinder(c, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Unique id of the ticket section header row; it keys that row in viewDataMap and never equals
     * a ticket type id, so the header is never highlighted.
     */
    private val TICKETS_ID = "1001"

    private var apiRepository = TicketUtil.getInstance().getAPIRepoInstance(c)

    /**
     * Id of the highlighted ticket type row. Clicks accept only "1101", "1102" or "1103", while
     * saved state can set any string. The default matches the "my tickets" row, which is present
     * whenever the ticket section is.
     */
    private var selectedTicketType = "1101"

    /**
     * Rows from the latest load keyed by unique id. It is cleared at the start of every load, so
     * lookups made before the rebuild finds them do nothing.
     */
    private var viewDataMap = HashMap<String, ZPlatformContentPatternData>()

    /**
     * Filled by the fetch callbacks and read when the rows are built; cleared on every load so
     * repeated loads do not stack duplicates.
     */
    private var deptList = ArrayList<DepartmentEntity>()

    private var accountsList = ArrayList<ASAPAccount>()

    /**
     * Default ids stay until saved state or a lookup result replaces them, and are returned as
     * "accountId" and "deptId".
     */
    private var currentAccountId = "201"

    private var currentDepartmentId = "101"

    /**
     * Names shown in the picklist rows and returned with the result; they start as the "all
     * accounts" and "all departments" labels.
     */
    private var currentAccountsName =
        deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_account)

    private var currentDepartmentName =
        deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_dept)


    override fun initialize(
        savedState: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(savedState, onSuccess, onFail, listUIHandler, navigationHandler)
        // Each key is read on its own, so a missing key keeps its default. The keys are the same
        // as those written in doneSelection, so a returned result can be passed back in as saved
        // state.
        savedState?.getString("deptId")?.let { deptId ->
            currentDepartmentId = deptId
        }

        savedState?.getString("accountId")?.let { accountId ->
            currentAccountId = accountId
        }

        savedState?.getString("accountName")?.let { accountName ->
            currentAccountsName = accountName
        }

        savedState?.getString("departmentName")?.let { departMentName ->
            currentDepartmentName = departMentName
        }

        savedState?.getString("ticketType")?.let { ticketType ->
            selectedTicketType = ticketType
        }
        onSuccess()
        setScreenTitle(deskCommonUtil.getString(context, R.string.DeskPortal_Label_filters))
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Enters the group before the request; the callback appends the fetched accounts and then
     * leaves, so enter and leave stay paired.
     */
    private fun fetchAccounts(group: ASAPDispatcherGroup) {
        group.enter()
        apiRepository.fetchAccounts(1, null) { accountsListFetched, _ ->
            accountsList.addAll(accountsListFetched)
            group.leave()
        }

    }

    /**
     * Same enter and leave pairing as fetchAccounts. On failure DepartmentErrorHandler leaves the
     * group, and deptList stays empty, which hides the department row.
     */
    private fun fetchDepartments(group: ASAPDispatcherGroup) {
        group.enter()
        apiRepository.fetchDepartments({ departmentEntityList ->
            deptList.addAll(departmentEntityList)
            group.leave()
        }, DepartmentErrorHandler(group))
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // data.data is either a label String (header and ticket rows) or a FieldProperty (picklist
        // rows). Both casts are tried and the one that fails gives "" or null. For the "1102" row,
        // defaultText is its label and fieldProperty is null.
        val uniqueID = data.uniqueId
        val defaultText = data.data as? String ?: ""
        val fieldProperty = data.data as? FieldProperty
        items.forEach { viewData ->
            when (viewData.key) {
                "filterCell" -> {
                    // Only the row whose uniqueId equals selectedTicketType gets the selector
                    // colour. Picklist ids "1002" and "1003" are not accepted by clicks, so they
                    // get the plain background unless saved state sets one of those ids.
                    viewData.setDataColor(
                        if (selectedTicketType == uniqueID) deskCommonUtil.currentThemeBuilder.listSelector
                        else deskCommonUtil.currentThemeBuilder.itemBackground
                    )
                }

                "zplabel" -> {
                    viewData.setData(fieldProperty?.title)
                }

                "zpeditfield" -> {
                    viewData.setData(fieldProperty?.value)
                }

                "zpFilterTitle" -> {
                    viewData.setData(defaultText)
                }

                "zpTickIcon" -> {
                    // Hidden first, so every row ends up without a tick except the selected one,
                    // which gets the icon and is shown.
                    viewData.setHide(true)
                    if (selectedTicketType == uniqueID) {
                        viewData.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select)).setHide(false)
                    }
                }

                "zpediticon" -> {
                    viewData.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                }

                "zpDepartmentFilterLabel" -> {
                    viewData.setData(defaultText)
                }

            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        // Only the "zpdone" item is relabelled; the other items keep what the superclass bound.
        val rightButton = items.find { it.key == "zpdone" }
        rightButton?.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_done))
        return items
    }

    override fun doPerform(
        actionKey: String,
        actionInfo: ZPlatformPatternData?
    ) {
        super.doPerform(actionKey, actionInfo)
        when (actionKey) {

            "onDepartmentFilterClick" -> {
                // Refresh both the previously selected row and the newly selected one
                var previousSelectedType = selectedTicketType
                // Ids outside the three ticket types leave the selection unchanged. In that case
                // both updates below refresh the same row. Example: with "1101" selected, a click
                // on "1103" re-renders "1101" without the highlight and "1103" with it.
                actionInfo?.uniqueId?.let {
                    when (it) {
                        "1101",
                        "1102",
                        "1103" -> {
                            selectedTicketType = it
                        }
                    }
                }
                viewDataMap[previousSelectedType]?.let {
                    uiHandler?.updateData(it)
                }
                viewDataMap[selectedTicketType]?.let {
                    uiHandler?.updateData(it)
                }
            }

            "doneSelection" -> {
                // Keys must match those read in initialize. Names and ids are sent separately
                // because each is updated on its own in onResultData.
                val bundle = Bundle()
                bundle.putString("deptId", currentDepartmentId)
                bundle.putString("ticketType", selectedTicketType)
                bundle.putString("accountId", currentAccountId)
                bundle.putString("departmentName", currentDepartmentName)
                bundle.putString("accountName", currentAccountsName)
                navHandler?.setResultAndFinish(reqKey, bundle)
            }

            "openLookup" -> {
                // The clicked row's uniqueId ("1002" or "1003") becomes the navigation request
                // key, so onResultData can tell which picklist the answer belongs to.
                actionInfo?.let { info ->
                    info.uniqueId?.let { reqKey ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().setRequestKey(reqKey).add()
                                .passData(getBundle(actionKey, actionInfo)).build()
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the arguments for the lookup screen. The title comes from the row's FieldProperty,
     * and the current id is passed as "selectedId". Any uniqueId other than "1002" or "1003" gets
     * only the common keys.
     */
    private fun getBundle(
        actionKey: String,
        actionInfo: ZPlatformPatternData?
    ): Bundle {
        var bundle = Bundle()
        val field = (actionInfo as? ZPlatformContentPatternData)?.data as? FieldProperty
        bundle.putString("screenTitle", field?.title)
        bundle.putBoolean("isLookup", true)
        bundle.putBoolean("123001", true)
        when (actionInfo?.uniqueId) {
            "1003" -> {
                bundle.putString("reqKey", "1003")
                bundle.putString(
                    "selectedId",
                    currentAccountId
                )
                bundle.putString("fieldApiName", "accountId")
            }

            "1002" -> {
                bundle.putString("reqKey", "1002")
                bundle.putString("fieldApiName", "departmentId")
                bundle.putString(
                    "selectedId",
                    currentDepartmentId
                )
            }
        }

        return bundle
    }

    override fun getZPlatformListData(
        onListSuccess: (success: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (fail: ZPUIStateType) -> Unit,
        key: String?,
        isReLoading: Boolean
    ) {
        // All cached state is reset before the fetches start, so a reload rebuilds rows and lists
        // from scratch.
        viewDataMap.clear()
        deptList.clear()
        accountsList.clear()
        val dispatchGroup = ASAPDispatcherGroup()
        // Departments are fetched only when the preferences hold no department id. Otherwise
        // deptList stays empty and no department row is added.
        if (TextUtils.isEmpty(prefUtil.getDepartmentId())) {
            fetchDepartments(dispatchGroup)
        }
        fetchAccounts(dispatchGroup)
        // Rows are built in the notify callback and read the lists that the fetch callbacks
        // filled. Rows are added in order: department, account, then the ticket section.
        dispatchGroup.notify {
            val arrayList: ArrayList<ZPlatformContentPatternData> = arrayListOf()
            // The department row needs more than one department. With one department no picker is
            // shown; with three it is.
            if (deptList.isNotEmpty() && deptList.size > 1) {
                val deptPlatform = ZPlatformContentPatternData(
                    "1002",
                    FieldProperty(
                        null,
                        currentDepartmentName,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_dept),
                        false
                    ),
                    "Picklist"

                )
                arrayList.add(deptPlatform)
                viewDataMap["1002"] = deptPlatform

            }
            // The account row appears whenever at least one account was fetched.
            if (accountsList.isNotEmpty()) {
                val deptPlatform = ZPlatformContentPatternData(
                    "1003",
                    FieldProperty(
                        null,
                        currentAccountsName,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_account
                        ),
                        false
                    ),
                    "Picklist"
                )
                arrayList.add(deptPlatform)
                viewDataMap["1003"] = deptPlatform

            }

            // The ticket section appears if either flag is on. "My tickets" is always part of it;
            // team tickets need the accounts flag and CC tickets need the CC flag. Example: with
            // only CC enabled, the rows are the header, "1101" and "1103". With neither flag on,
            // no ticket rows appear, but selectedTicketType is still returned.
            if (prefUtil.isAccountsTicketsEnabled() || prefUtil.isCCTicketsEnabled()) {
                val ticketsFieldPlatform = ZPlatformContentPatternData(
                    TICKETS_ID, deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Ticket_Label_tickets
                    ),
                    "filterHeaderCell"
                )
                viewDataMap[TICKETS_ID] = ticketsFieldPlatform
                arrayList.add(ticketsFieldPlatform)

                val myTicketFieldPlatform = ZPlatformContentPatternData(
                    "1101", deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Dashboard_myticket_title
                    ),
                    "filterCell"
                )
                viewDataMap["1101"] = myTicketFieldPlatform
                arrayList.add(myTicketFieldPlatform)

                if (prefUtil.isAccountsTicketsEnabled()) {
                    val myTeamTicketFieldPlatform = ZPlatformContentPatternData(
                        "1102", deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_team_tickets
                        ),
                        "filterCell"
                    )
                    viewDataMap["1102"] = myTeamTicketFieldPlatform
                    arrayList.add(myTeamTicketFieldPlatform)
                }

                if (prefUtil.isCCTicketsEnabled()) {
                    val myCCTicketFieldPlatform = ZPlatformContentPatternData(
                        "1103", deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_cc_tickets
                        ),
                        "filterCell"
                    )
                    viewDataMap["1103"] = myCCTicketFieldPlatform
                    arrayList.add(myCCTicketFieldPlatform)
                }


            }
            // Called even when no rows were built, so an empty list is still reported as success.
            onListSuccess(arrayList)
        }
    }


    /**
     * The name and the id are applied separately, and each only when present in the result. The
     * row's FieldProperty value is then changed in place and re-rendered. If the row was not built
     * in the last load, only the fields change.
     */
    override fun onResultData(requestKey: String, result: Bundle?) {
        super.onResultData(requestKey, result)
        when (requestKey) {
            "1003" -> {
                result?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)?.let {
                    currentAccountsName = it
                }

                result?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let {
                    currentAccountId = it
                }
                viewDataMap["1003"]?.let { viewData ->
                    (viewData.data as? FieldProperty)?.value = currentAccountsName
                    uiHandler?.updateData(viewData)
                }
            }

            "1002" -> {
                result?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)?.let {
                    currentDepartmentName = it
                }

                result?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let {
                    currentDepartmentId = it
                }
                viewDataMap["1002"]?.let { viewData ->
                    (viewData.data as? FieldProperty)?.value = currentDepartmentName
                    uiHandler?.updateData(viewData)
                }

            }
        }
    }
}
