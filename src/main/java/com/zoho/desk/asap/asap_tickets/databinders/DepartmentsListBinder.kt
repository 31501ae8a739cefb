/*
 * Binds the department list in the ticket-creation flow, turning DepartmentEntity objects into
 * list rows and sending the chosen department's id and name on to the next screen.
 * getZPlatformListData fetches departments into totalList when nothing is cached and no search is
 * active. Later calls either reuse that cache or filter it by the search string, and each
 * published list is recorded in currentListData with the previous one moved to oldListData. When
 * the fetch returns exactly one department, the list is skipped and the flow goes straight to the
 * layout screen. doPerform stores the tapped department before getBundle reads it, and navigation
 * results update layoutPassedOn and needToCloseForm.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class DepartmentsListBinder(var con: Context) : SubmitTicketListBinder(con) {

    /**
     * Repository used here only to fetch the department list.
     */
    private val apiRepository: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(c)
    /**
     * Set only by a "layoutPassOnRes" result carrying true, and it is never reset in this class.
     * It decides whether returning to this screen calls resumeFromBackStack.
     */
    private var layoutPassedOn = false

    /**
     * Holds the department from the latest doPerform pattern, or the only department when the
     * fetch returns exactly one. getBundle copies its id and name into the outgoing bundle.
     */
    private var selectedDepartment: DepartmentEntity? = null

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // A missing or non-department payload leaves every row's data null instead of failing.
        val dept = data.data as? DepartmentEntity
        for (item in items) {
            when (item.key) {
                "zptitle" -> {
                    item.setData(dept?.getNameInCustomerPortal())
                }
                "zpcontent" -> {
                    // The content row falls back to the portal name when the description is null
                    // or blank. For example, a description of "  " shows the name instead. The row
                    // is hidden only if the chosen text is still null or blank.
                    val desc = if (dept?.description != null) {
                        if (dept?.description.isNullOrBlank()) {
                            dept?.getNameInCustomerPortal()
                        } else {
                            dept?.description
                        }
                    } else {
                        dept?.getNameInCustomerPortal()
                    }
                    item.setData(desc)
                    item.isHide = desc.isNullOrBlank()
                }
                "arrowIcon" -> {
                    item.setImageData(
                        drawable = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_arrow_right
                        )
                    )
                }
                "zplogoimage" -> {
                    item.setImageData(
                        placeHolderData = deskCommonUtil.getPlaceHolderText(dept?.getNameInCustomerPortal()),
                        imageUrl = dept?.photoURL
                    )
                }
            }
        }
        return items
    }

    override fun initialize(
        argument: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(
            argument,
            onSuccess,
            onFail,
            listUIHandler,
            navigationHandler
        )
        // onSuccess is called right after the superclass setup, before the title, result
        // subscriptions and segment rendering below.
        onSuccess()
        setScreenTitle(deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_addticket_title))
        chooseTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_choose_dept)
        // These are the three result keys that onResultData handles.
        navHandler?.subscribeForResult("resumeFromBackStackDepartment")
        navHandler?.subscribeForResult("layoutPassOnRes")
        navHandler?.subscribeForResult("addTicketResDept")
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    override fun doPerform(actionKey: String, pattern: ZPlatformPatternData?) {
        super.doPerform(actionKey, pattern)
        // This runs for every action key, so selectedDepartment becomes null whenever the pattern
        // is not a department row.
        selectedDepartment = (pattern as? ZPlatformContentPatternData)?.data as? DepartmentEntity
        when (actionKey) {
            "onListItemClick" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // For "zpsearch", the department fields are left out of the bundle.
        if (actionKey != "zpsearch") {
            selectedDepartment?.let {
                bundle.putString("departmentId", it.id)
                bundle.putString("departmentName", it.getNameInCustomerPortal())
            }
        }
        return bundle
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        index: String?,
        order: Boolean
    ) {
        // Without a search query, the already loaded list is shown again
        oldListData.clear()
        // With cached departments and no query, the full cached list is published again without a
        // network call.
        if (totalList.isNotEmpty() && searchString.isNullOrBlank()) {
            oldListData.addAll(currentListData)
            currentListData.clear()
            currentListData.addAll(totalList)
            onListSuccess(totalList)
            return
        } else if (!searchString.isNullOrBlank()) {
            setNoDataErrorImg(com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search)
            setNoDataErrorImgDark(com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search_night)
            setNoDataErrorHeaderRes(com.zoho.desk.asap.common.R.string.DeskPortal_errormsg_no_matching_results)
            // The no-match error shows only a header and image, with an empty description.
            setNoDataErrorDescRes("")
            // Keep the departments whose name or description contains the search query
            val tempList = ArrayList<ZPlatformContentPatternData>()
            for (contentListData in totalList) {
                // Matching checks the raw name and the description, not the portal name shown in
                // the title, and ignores case. For example, the query "bill" matches a department
                // named "Billing".
                if ((contentListData.data as? DepartmentEntity)?.name?.contains(
                        searchString!!, ignoreCase = true) == true || (contentListData.data as? DepartmentEntity)?.description?.contains(
                        searchString!!, ignoreCase = true) == true) {
                    tempList.add(contentListData)
                }
            }
            if (tempList.isNotEmpty()) {
                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(tempList)
                onListSuccess(tempList)
            } else {
                // When nothing matches, a "No data" error with code 104 is reported instead of an
                // empty list.
                invokeOnFail(
                    onFail,
                    ZDPortalException(104, "No data"),
                    false
                )
            }
        } else {
            // Load the departments from the server; a single department is selected directly
            apiRepository.fetchDepartments({
                val tempList = ArrayList<ZPlatformContentPatternData>()
                for (item in it) {
                    // Departments without an id are dropped, since the id is used as the row key.
                    item.id?.let { id ->
                        tempList.add(
                            ZPlatformContentPatternData(
                                id,
                                item
                            )
                        )
                    }
                }
                totalList.clear()
                totalList.addAll(tempList)

                // With exactly one department, it is selected and the flow navigates to
                // "ticketLayoutScreen" with isDeptFinished set to true, finishing this screen.
                // onListSuccess is not called in this branch.
                if (tempList.size == 1) {
                    selectedDepartment = tempList[0].data as DepartmentEntity
                    val bundle = getBundle("onListItemClick")
                    bundle.putBoolean("isDeptFinished", true)
                    navHandler?.startNavigation(
                        ZPlatformNavigationData().passOn().add().passData(bundle)
                            .finishCurrentScreen()
                            .setNavigationKey("ticketLayoutScreen")
                            .build()
                    )
                } else {
                    // The search setting is decided only on the first multi-department load, and
                    // search is allowed only above five departments: 6 enables it, 5 does not. The
                    // top bar is then rendered again.
                    if (!isDataLoaded) {
                        setSearchAllowed(tempList.size > 5)
                        isDataLoaded = true
                        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                    }
                    oldListData.addAll(currentListData)
                    currentListData.clear()
                    currentListData.addAll(tempList)
                    onListSuccess(tempList)
                }
            }, {
                checkDataAndInvokeOnFail(onFail, it)
            })
        }
    }

    override fun onResultData(requestKey: String, result: Bundle?) {
        super.onResultData(requestKey, result)
        when (requestKey) {
            "layoutPassOnRes" -> {
                // A true result sets the flag, while false or a missing value keeps the previous
                // value.
                layoutPassedOn = result?.getBoolean("layoutPassOnRes")
                    .takeIf { it == true } ?: layoutPassedOn
            }
            "resumeFromBackStackDepartment" -> {
                val resultData = result?.getBoolean("resumeFromBackStack")
                    .takeIf { it == true }
                // resumeFromBackStack runs only when the "resumeFromBackStack" value is true and a
                // layout pass-on has already been recorded.
                resultData?.let {
                    if (layoutPassedOn) {
                        resumeFromBackStack()
                    }
                }
            }
            "addTicketResDept" -> {
                if (result != null) {
                    // Any non-null result marks the form to be closed, whatever the bundle
                    // contains.
                    needToCloseForm = true
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // The UI is refreshed after the superclass retry handling.
        uiHandler?.refresh()
    }

}
