/*
 * Shows the ticket layouts of one department as a searchable list and opens the ticket property
 * editor for the chosen layout. initialize reads the department fields from the incoming bundle,
 * sets the screen titles, subscribes to two navigation results and asks for the segments to be
 * rendered. getZPlatformListData serves the cached totalList, a case-insensitive filter of it, or
 * a fresh fetch from the repository. When a fetch returns exactly one layout, the list is skipped
 * and the editor replaces this screen. doPerform records the picked layout, and getBundle adds the
 * department and layout fields to the parent's bundle for the editor.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class LayoutsListBinder(con: Context) : SubmitTicketListBinder(con) {

    private var apiRepository: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(c)
    /**
     * Stays "-1" unless the incoming bundle holds a departmentId string; it is passed unchanged to
     * getLayouts and forwarded in every bundle.
     */
    private var departmentId: String = "-1"
    private var departmentName : String? = null
    /**
     * Set by every doPerform call and by the single-layout shortcut; getBundle adds the layout
     * fields only while this is non-null.
     */
    private var selectedLayout: Layout? = null
    var con: Context = con
    /**
     * Read from the incoming bundle and forwarded unchanged to the editor; nothing else in this
     * class uses it.
     */
    private var isDeptFinished : Boolean = false

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        // If the item does not hold a Layout, layout is null and every view below receives null
        // data.
        val layout = data.data as? Layout

        list.forEach { viewData ->
            when (viewData.key) {

                "zplogoimage" -> {
                    val placeHolderText = deskCommonUtil.getPlaceHolderText(layout?.layoutName)
                    val photoUrl = layout?.photoURL
                    viewData.setImageData(placeHolderText, null, photoUrl)
                }

                "zptitle" -> {
                    viewData.setData(layout?.layoutName)
                }

                "zpcontent" -> {

                    // A blank description falls back to the name. For example, layoutDesc " " with
                    // layoutName "Sales" shows "Sales".
                    val contentDesc = layout?.layoutDesc.takeIf {
                        !it.isNullOrBlank()
                    } ?: layout?.layoutName

                    viewData.setData(contentDesc)

                    val isContentValid = !contentDesc.isNullOrBlank()
                    // The row is hidden only when the description and the name are both null or
                    // blank.
                    viewData.setHide(!isContentValid)
                }

                "arrowIcon" -> {
                    val arrowIcon = deskCommonUtil.getDrawable(context, com.zoho.desk.asap.asap_tickets.R.drawable.zdp_ic_arrow_right)
                    viewData.setImageData(null, arrowIcon, null)
                }

            }
        }
        return list
    }


    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        query: String?,
        isLoadMore: Boolean
    ) {

        // Cleared on each call, so oldListData ends up holding only the list that was shown just
        // before this call.
        oldListData.clear()

        when {
            // Cache path: once layouts have been fetched and no search is active, the stored list
            // is shown again without a network call.
            totalList.isNotEmpty() && searchString.isNullOrBlank() -> {

                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(totalList)
                onListSuccess.invoke(totalList)
            }

            // Search never fetches; it filters only totalList. If nothing has been loaded yet, the
            // filtered list is empty and the call fails.
            !searchString.isNullOrBlank() -> {
                noDataErrorImg = com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search
                noDataErrorImgDark = com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search_night
                noDataErrorHeaderRes = com.zoho.desk.asap.common.R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDescRes = ""

                val filteredList = arrayListOf<ZPlatformContentPatternData>()

                totalList.forEach { zPlatformContentPatternData ->

                    val isMatchInLayoutName = (zPlatformContentPatternData.data as? Layout)?.layoutName?.contains(searchString!!, ignoreCase = true) ?: false
                    // The description is checked only when the name did not match. Either way, a
                    // match adds the item exactly once.
                    val isMatchInLayoutDesc = if (isMatchInLayoutName) false else (zPlatformContentPatternData.data as? Layout)?.layoutDesc?.contains(searchString!!, ignoreCase = true) ?: false

                    if (isMatchInLayoutName || isMatchInLayoutDesc) {
                        filteredList.add(zPlatformContentPatternData)
                    }
                }

                if (filteredList.isNotEmpty()) {
                    oldListData.addAll(currentListData)
                    currentListData.clear()
                    currentListData.addAll(filteredList)
                    onListSuccess.invoke(filteredList)
                }else{
                    // Fails with code 104, using the search error image and header set above
                    // instead of the default no-data ones.
                    invokeOnFail(onFail, ZDPortalException(104, "No data"), false)
                }
            } else -> {

                // Fetch path: runs only when nothing is cached and no search string is set.
                apiRepository.getLayouts(departmentId, success =  {layoutList ->

                    val zlistData = arrayListOf<ZPlatformContentPatternData>()
                    layoutList.forEach {
                        zlistData.add(ZPlatformContentPatternData(it.id, it))
                    }

                    totalList.clear()
                    totalList.addAll(zlistData)

                    // A single layout needs no choice: go straight to the property editor
                    if (zlistData.size == 1) {

                        // The pass-on result is posted before navigating, so the previous screen
                        // receives it along with the screen change.
                        navHandler?.setResult("layoutPassOnRes",Bundle().apply { putBoolean("layoutPassOnRes", true) })

                        selectedLayout = layoutList[0]
                        val bundle = getBundle("onListItemClick")
                        // Only this shortcut marks the layout step as finished; the normal click
                        // path in doPerform does not set this flag.
                        bundle.putBoolean("isLayoutFinished",true)
                        // passOn together with finishCurrentScreen replaces this screen, so the
                        // user never sees a list with a single entry.
                        navHandler?.startNavigation(
                            ZPlatformNavigationData()
                                .passOn()
                                .passData(bundle)
                                .add()
                                .finishCurrentScreen()
                                .setNavigationKey("ticketPropertyEditorScreen")
                                .build()
                        )
                    } else {

                        // Search is decided once, on the first successful multi-layout load. For
                        // example, 6 layouts allow search but 5 do not. The top bar is then
                        // rendered again.
                        if (!isDataLoaded) {
                            isSearchAllowed = zlistData.size > 5
                            isDataLoaded = true
                            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                        }
                        oldListData.addAll(currentListData)
                        currentListData.clear()
                        currentListData.addAll(zlistData)
                        onListSuccess.invoke(zlistData)
                    }

                }, failure =  {
                    checkDataAndInvokeOnFail(onFail, it)
                })
            }
        }
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The parent initializes first; the bundle fields below are read afterwards.
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)

        bundle?.getString("departmentId")?.let { departmentId = it }
        // With a null bundle the current value, false, is kept.
        isDeptFinished = bundle?.getBoolean("isDeptFinished", false) ?: isDeptFinished
        // Defaults to "" when the key is missing and becomes null when the bundle itself is null.
        departmentName = bundle?.getString("departmentName", "")
        // Success is reported before the titles, subscriptions and segment rendering that follow.
        onSuccess.invoke()

        val title = deskCommonUtil.getString(
            context,
            com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Dashboard_addticket_title
        )

        setScreenTitle(title)

        val chooseTitle = deskCommonUtil.getString(
            context,
            com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Ticket_Label_choose_layout
        )

        this.chooseTitle = chooseTitle

        // Both keys are handled in onResultData below.
        navHandler?.subscribeForResult("resumeFromBackStackLayout")
        navHandler?.subscribeForResult("addTicketResLayout")

        uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Overwritten on every action before the key is checked, so an action whose data is not a
        // layout item clears the selection.
        selectedLayout = (data as? ZPlatformContentPatternData)?.data as? Layout
        when (actionKey) {
            "onListItemClick" -> {
                // Unlike the single-layout shortcut, this adds the editor on top and keeps this
                // list in the back stack.
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .add()
                        .setNavigationKey("ticketPropertyEditorScreen")
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        bundle.putString("departmentId", departmentId)
        bundle.putBoolean("isDeptFinished", isDeptFinished)
        // departmentName is sent only together with a selected layout.
        selectedLayout?.let {
            bundle.putString("departmentName", departmentName)
            bundle.putString("layoutName", it.layoutName)
            bundle.putString("layoutId", it.id)
        }
        return bundle
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "addTicketResLayout" -> {
                data?.let {
                    // Any non-null bundle sets needToCloseForm, whatever its contents.
                    needToCloseForm = true
                }
            }
            "resumeFromBackStackLayout" -> {
                data?.let {
                    // A missing key reads as false, so the back-stack resume runs only when it was
                    // explicitly set to true.
                    if(it.getBoolean("resumeFromBackStack")){
                        resumeFromBackStack()
                    }
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // The parent's retry runs first, then the list UI is asked to refresh.
        uiHandler?.refresh()
    }
}
