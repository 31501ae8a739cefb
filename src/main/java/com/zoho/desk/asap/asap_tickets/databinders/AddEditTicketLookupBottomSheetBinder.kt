/*
 * Shows a bottom-sheet pick list of lookup values for one ticket form field: accounts,
 * departments, products or templates, chosen by the fieldApiName read from the bundle.
 * getZPlatformListData calls the matching repository fetch and turns each result into a
 * ZPlatformContentPatternData with id, label and a "selectedCell" style when isSelected matches.
 * It then passes the rows to invokeSuccess. invokeSuccess sets the load-more state from a page
 * size of 50, moves fromIdx forward, adds the optional "all" row to the first page, and keeps
 * oldListData and currentListData in step for the diff util.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTicketLookupBottomSheetBinder(con: Context) : ZDPBottomSheetPickListBinder(con) {


    var con = con

    /**
     * Both checks compare only uniqueId, so two rows with the same id count as identical even if
     * their labels differ. isItemSame returns false while oldListData is empty, so on the first
     * load every row counts as new.
     */
    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object  : ZPlatformDiffUtil(){
            override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if(oldListData.isEmpty()) return false
                return (oldListData[oldItemPosition] as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId
            }

            override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return (oldListData[oldItemPosition] as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId
            }
        }
    }

    /**
     * The repository is taken from the constructor's context once, when the binder is created.
     */
    private  var apiRepository: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(con)
    private var isLoadMoreAvail: Boolean = false
    private var fieldApiName = ""
    /**
     * departmentId and layoutId stay "-1" unless the bundle supplies them; the product and
     * template fetches pass them through unchanged.
     */
    private var departmentId = "-1"
    private var layoutId = "-1"
    private var showAllId = false
    private var selectedId: String? = null
    /**
     * This records whether the current fetch is a load-more request; invokeSuccess uses it to read
     * an empty page as the end of the list and to leave out the "all" row.
     */
    private var isLoadingMore = false


    /**
     * Each bundle key falls back to the field's current value when it is missing or the bundle is
     * null. super.initialize runs last, so these fields are set before the parent's initialization
     * runs.
     */
    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        bundle?.apply {
            fieldApiName = getString("fieldApiName") ?: fieldApiName
        }
        bundle?.apply {
            departmentId = getString("deptId") ?: departmentId
        }
        bundle?.apply {
            layoutId = getString("layoutId") ?: layoutId
        }
        // Whether an "all" entry is offered at the top of the list
        showAllId = bundle?.getBoolean("123001", false) == true
        super.initialize(bundle, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    /**
     * This returns a row with a fixed id for accounts or departments, and null for any other field
     * or when showAllId is false.
     */
    private fun getAllIdData(): ZPlatformContentPatternData? {
        return if(showAllId) {
            when(fieldApiName) {
                "accountId" -> ZPlatformContentPatternData("201", deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_account), if (isSelected("201")) "selectedCell" else null)
                "departmentId" -> ZPlatformContentPatternData("101", deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_dept), if (isSelected("101")) "selectedCell" else null)
                else -> null
            }
        } else {
            null
        }
    }

    private fun invokeSuccess(loadMore: Boolean, list: ArrayList<ZPlatformContentPatternData>, onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit) {
        // An empty first page clears both lists and reports noData; with a search string the no-results
        // image and text are used instead.
        if(list.isEmpty() && isLoadingMore) {
            // An empty load-more page turns off paging and hands back an empty list, so the rows
            // already shown stay as they are.
            uiHandler?.enableLoadMore(false)
            isLoadMoreAvail = false
            onSuccess.invoke(arrayListOf())
            return
        }
        if(list.isEmpty()) {
            uiHandler?.enableLoadMore(false)
            noDataErrorImg = R.drawable.zdp_ic_no_data
            noDataErrorImgDark = R.drawable.zdp_ic_no_data_night
            noDataErrorRes = R.string.DeskPortal_Nodatamsg_general
            noDataErrorDesc = ""
            if(!searchString.isNullOrEmpty()) {
                noDataErrorImg = R.drawable.zdp_ic_error_search
                noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                noDataErrorRes = R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDesc = ""
            }
            // needToCloseOnCollapse is true only when a non-blank search returned nothing.
            needToCloseOnCollapse = !searchString.isNullOrBlank()
            oldListData.clear()
            currentListData.clear()
            onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            uiHandler?.setExpanded(true)
            return
        } else {
            // Paging is enabled when the page has at least 50 rows, so 50 rows enables it and 49
            // disables it.
            uiHandler?.enableLoadMore(list.size >= 50)
        }
        // getZPlatformListData checks this flag before any load-more fetch, so only a full page of
        // exactly 50 rows allows the next request.
        isLoadMoreAvail = list.size == 50
        // fromIdx is the offset for the next request; with loadMore true it goes from 0 to 50
        // after the first non-empty page.
        if(loadMore) fromIdx += 50
        val listData = arrayListOf<ZPlatformContentPatternData>()
        // The "all" row is added only when this is not a load-more call, so it appears once, at
        // the top.
        if(!isLoadingMore) getAllIdData()?.apply {
            listData.add(this)
        }
        listData.addAll(list)
        // currentListData is copied into oldListData before the new rows are appended after
        // onSuccess, so the diff util compares the previous state with the grown list.
        oldListData.clear()
        oldListData.addAll(currentListData)
        needToCloseOnCollapse = false
        onSuccess.invoke(listData)
        currentListData.addAll(listData)
        // When search is not already on, the search bar is requested once there are more than 5
        // rows, counting the "all" row. For example, 6 rows turns it on, and the top bar is then
        // rendered again.
        if(!isSearchEnabled()) {
            needSearch = listData.size > 5
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        }
    }

    override fun getLoadMoreOffset(): Int {
        return 50
    }

    override fun getZPlatformListData(onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, loadMore: Boolean) {
        val list = arrayListOf<ZPlatformContentPatternData>()
        // A load-more call after a short page returns without calling either callback.
        if(loadMore && !isLoadMoreAvail) return
        isLoadingMore = loadMore
        when(fieldApiName) {
            "accountId" -> {
                // Accounts are fetched page by page from fromIdx with the search text. A response
                // whose search string no longer equals the current one is dropped without any
                // callback.
                apiRepository.fetchAccounts(fromIdx, searchString, onLoaded = { results, searchString->
                    if(this@AddEditTicketLookupBottomSheetBinder.searchString == searchString) {
                        results.forEach {
                            list.add(ZPlatformContentPatternData(it.id, it.accountName, if (isSelected(it.id)) "selectedCell" else null))
                        }
                        invokeSuccess(true, list, onSuccess, onFail)
                    }
                })
            }
            "departmentId" -> {
                // Departments arrive as one full list and are filtered locally, ignoring case, on
                // nameInCustomerPortal. Entries with a null id are skipped, loadMore is true only
                // when there is no search string, and a failed fetch goes through invokeSuccess as
                // an empty list.
                apiRepository.fetchDepartments(onSuccess = { results->
                    var filteredList: Iterable<DepartmentEntity>? = results
                    if(!TextUtils.isEmpty(searchString)) {
                        filteredList = results.filter {
                            it.nameInCustomerPortal?.contains(searchString!!,true) == true
                        }
                    }
                    filteredList?.forEach {
                        val id = it.id?: return@forEach
                        list.add(ZPlatformContentPatternData(id, it.nameInCustomerPortal, if (isSelected(id)) "selectedCell" else null))
                    }
                    invokeSuccess(searchString == null ,list, onSuccess, onFail)

                },
                    onFail = {
                        invokeSuccess(true, arrayListOf(), onSuccess, onFail)
                    }
                )
            }
            "productId" ->
                apiRepository.fetchProducts(departmentId, searchString?: "",fromIdx,onSuccess = { results, searchString->
                    if((this@AddEditTicketLookupBottomSheetBinder.searchString ?: "") != searchString) return@fetchProducts
                    results.forEach {
                        // This runs only when the response's search string equals the current one,
                        // with null treated as empty; a failed product fetch is reported as an
                        // empty list.
                        list.add(ZPlatformContentPatternData(it.id, it.productName, if (isSelected(it.id)) "selectedCell" else null))
                    }
                    invokeSuccess(true ,list, onSuccess, onFail)
                },
                onError = {
                    invokeSuccess(true, arrayListOf(), onSuccess, onFail)
                })
            "template" -> {
                // Templates for the department and layout are fetched from fromIdx and then
                // filtered locally by name, ignoring case.
                apiRepository.fetchTemplates(departmentId, layoutId, fromIdx, onSuccess = { results ->
                    var filteredList:Iterable<TicketTemplate>? = results
                    if(!TextUtils.isEmpty(searchString)) {
                        filteredList = filteredList?.filter {
                            it.ticketTemplateName.contains(searchString!!, true)
                        }
                    }
                    filteredList?.forEach {
                        val id = it.id
                        list.add(ZPlatformContentPatternData(id, it.ticketTemplateName, if (isSelected(id)) "selectedCell" else null))
                    }
                    invokeSuccess(true, list, onSuccess, onFail)
                })
            }
        }
    }
}
