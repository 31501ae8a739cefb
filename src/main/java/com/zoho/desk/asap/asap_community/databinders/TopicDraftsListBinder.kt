/*
 * Shows the community topic drafts as a paged list loaded from the shared CommunityRepository,
 * letting the user either return one draft to the calling screen or select several and delete
 * them. Selection lives in two places kept in step by draftAction: the selectedDrafts list and
 * each item's patternKey. The top bar reflects that state, showing the selected count or the total
 * draft count. Deletion only starts after the alert screen opened by "onDeleteClick" answers
 * "zdp_alert_ok" through onResultData, and deleteDrafts waits on a dispatcher group before
 * choosing between a success toast and a full reload.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TopicDraftsListBinder(var c: Context) : ZDPortalListBinder(c, ZDPCommonConstants.COMMUNITY_ID) {


    /**
     * Taken from the fetch result's has-more flag and handed to enableLoadMore after each page.
     */
    private var isLoadMoreAvailable = false
    /**
     * Total draft count reported by the server (list.count); lowered before deletes are confirmed
     * and used for the title text and the noData decision.
     */
    private var totalCount: Int = 0

    /**
     * Items the user has picked; while non-empty, tapping a row toggles it instead of returning
     * the draft.
     */
    private val selectedDrafts: ArrayList<ZPlatformContentPatternData> = ArrayList()

    /**
     * Both views are captured in bindTopNavigation; refreshTopNavigation reads them without an
     * initialization check, so it relies on the top bar having been bound first.
     */
    private lateinit var deleteIconView : ZPlatformViewData
    private lateinit var screenTitleView : ZPlatformViewData

    // Shared repository instance, created on first use
    private val communityRepository: CommunityRepository =
        CommunityRepository.instance ?: CommunityRepository(c).also { CommunityRepository.instance = it }

    override fun initialize(
        dataBundle: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((code: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(dataBundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported at once; the rows themselves arrive later through
        // getZPlatformListData.
        onSuccess()
        val screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_draft)
        setScreenTitle(screenTitle)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    private fun deleteDrafts() {

        // Returns without doing anything when nothing is selected.
        val drafts = selectedDrafts.ifEmpty { null } ?: return

        val j = ASAPDispatcherGroup()

        // Rows leave the UI and the count drops before the server answers, so the top bar
        // immediately shows the reduced total with the delete icon hidden.
        uiHandler?.removeData(drafts)

        totalCount -= selectedDrafts.size
        refreshTopNavigation()

        // Each delete enters the group and both callbacks leave it. A successful delete drops the
        // draft from the selection and the cache, decrements fromIdx so the next page offset stays
        // aligned, and sets needRefresh for the back result. A failed delete leaves the draft in
        // selectedDrafts.
        drafts.forEach { draft ->
            j.enter()
            communityRepository.deleteTopic(draft.uniqueId, null, true, {
                needRefresh = true
                selectedDrafts.remove(draft)
                currentListData.remove(draft)
                fromIdx -= 1
                communityRepository.updateDrafts((draft.data as CommunityTopic), true, false)
                j.leave()
            }, {
                val msg = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Toastmsg_topic_delete_failure
                )
                handleErrorToast(it, msg)
                j.leave()
            })
        }

        // Runs once every enter has a matching leave. Example: 3 drafts selected and 1 fails, so
        // one stays selected and the else branch clears the cache, resets fromIdx to 1 and
        // reloads, bringing the failed draft back into view.
        j.notify {
            if(selectedDrafts.isEmpty()){
                uiHandler?.let {
                    val msg =
                        deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_topic_deleted)
                    it.showToast(msg)
                }

                if (totalCount == 0) {
                    uiHandler?.renderUIState(
                        ZPlatformUIProtoConstants.ZPUIStateType.noData,
                        true
                    )
                }
            }else{
                selectedDrafts.clear()
                currentListData.clear()
                fromIdx = 1
                uiHandler?.refresh()
            }
        }


    }

    /**
     * Toggles by the current patternKey. A row with "zpPickListHolder" or a null key is added and
     * switched to "zpSelectedPickListHolder"; a selected row is removed and switched back. The top
     * bar is then re-rendered so bindTopNavigation recomputes the count and the delete icon.
     */
    private fun draftAction(contentPatternData: ZPlatformContentPatternData){
        val isSelectedItem = contentPatternData.patternKey == "zpSelectedPickListHolder"
        val selectedItemPatternKey: String? = if (isSelectedItem) {
            selectedDrafts.remove(contentPatternData)
            "zpPickListHolder"
        } else {
            selectedDrafts.add(contentPatternData)
            "zpSelectedPickListHolder"
        }

        contentPatternData.patternKey = selectedItemPatternKey
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.updateData(contentPatternData)
    }

    private fun handleErrorToast(it: ZDPortalException?, defaultErrorMsg: String) {
        // Error code 101 gets the no-network message; every other error, or a null exception, gets
        // the caller's default text.
        val msg = if (it?.errorCode == 101) deskCommonUtil.getString(
            context,
            R.string.DeskPortal_errormsg_no_network_connection_toast
        ) else defaultErrorMsg
        uiHandler?.showToast(msg)
    }
    /**
     * Used after deletion starts. The title shows the remaining total and the delete icon is
     * always hidden.
     */
    private fun refreshTopNavigation() {
        uiHandler?.run {
            updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar,
                arrayListOf(
                    screenTitleView.apply {
                        setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_Title_draft,
                                R.string.DeskPortal_Community_Title_draft,
                                R.string.DeskPortal_Label_draft,
                                totalCount.toString()))
                    },
                    deleteIconView.apply { setHide(true) }))
        }
    }

    /**
     * The delete icon is visible only while something is selected. The title shows the selection
     * size, such as "2", and otherwise the formatted draft title with totalCount.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.forEach {
            when (it.key) {
                "zpDelete" -> {
                    it.setImageData(
                        drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_delete)
                    )
                    it.setHide(selectedDrafts.size == 0)
                    deleteIconView = it
                }

                "zpscreentitle" -> {

                    val data =
                        if (selectedDrafts.size != 0) "${selectedDrafts.size}" else
                            deskCommonUtil.getString(
                            context,
                                R.string.DeskPortal_Community_Title_draft,
                                R.string.DeskPortal_Community_Title_draft,
                                R.string.DeskPortal_Label_draft,
                                totalCount.toString())

                    it.setData(data = data)

                    screenTitleView = it
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "selectListItem" -> {
                // With no selection, a tap returns the topic serialized with gson under
                // "topicData" for reqKey and closes the screen. When a selection exists, the tap
                // toggles the row instead.
                if (selectedDrafts.size == 0) {
                    val topic =
                        (data as? ZPlatformContentPatternData)?.data as CommunityTopic
                    val bundle = Bundle()
                    bundle.putString("topicData", gson.toJson(topic))
                    navHandler?.setResultAndFinish(reqKey, bundle)
                    return
                }

                draftAction(data as ZPlatformContentPatternData)
            }
            "onLongPressedListItem" -> {
                draftAction(data as ZPlatformContentPatternData)
            }
            "onDeleteClick" -> {
                // Opens the alert screen with request key "onDeleteClick"; its answer comes back
                // through onResultData.
                navHandler?.startNavigation(
                    ZPlatformNavigationData().passOn().setRequestKey(actionKey).add()
                        .setNavigationKey("asapAlertDialogScreen")
                        .passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        // Adds the delete-draft alert message, title and positive button text to the base bundle.
        val bundle = super.getBundle(actionKey)
        bundle.run {
            putString("alertMsg", deskCommonUtil.getString(context, R.string.DeskPortal_Label_delete_draft_alert_msg))
            putString("alertTitle", deskCommonUtil.getString(context, R.string.DeskPortal_Label_delete_draft_alert_title))
            putString("alertPositiveButton", deskCommonUtil.getString(context, R.string.DeskPortal_Options_delete))
        }
        return bundle
    }
    override fun getLoadMoreOffset(): Int {
        return 25
    }


    override fun getZPlatformListData(
        onListSuccess: ((list: ArrayList<ZPlatformContentPatternData>) -> Unit),
        onFail: ((code: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        groupType: String?,
        isReload: Boolean
    ) {
        // A non-reload request with cached rows returns the cache without fetching.
        if (!isReload && currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
        }else {
            setNoDataErrorHeaderRes(
                R.string.DeskPortal_Errormsg_no_topics
            )
            setNoDataErrorDescRes(
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_no_topics
                )
            )

            communityRepository.fetchDrafts(
                fromIdx, {
                    // A 101 error with rows already shown goes to invokeOnFail with the extra true
                    // flag. A 106 or 104 error on a later page only turns off load more. Any other
                    // failure is passed to invokeOnFail as is.
                    if (currentListData.isNotEmpty() && it.errorCode == 101) {
                        invokeOnFail(onFail, it, true)
                    } else if (
                        currentListData.isNotEmpty() &&
                        fromIdx != 1 &&
                        (it.errorCode == 106 ||
                            it.errorCode == 104)
                    ) {
                        uiHandler?.enableLoadMore(false)
                    } else {
                        invokeOnFail(onFail, it)
                    }
                }, { list, hasMoreItemsAvailable ->

                    isLoadMoreAvailable = hasMoreItemsAvailable
                    val data = ArrayList<ZPlatformContentPatternData>()
                    list.data.forEach {
                        data.add(ZPlatformContentPatternData(it.id, it))
                    }
                    // fromIdx of 1 marks the first page, so the old cache is dropped before
                    // appending.
                    if (fromIdx == 1) {
                        currentListData.clear()
                    }
                    currentListData.addAll(data)
                    totalCount = list.count
                    // The offset advances by the number of items received. Example: fromIdx 1 plus
                    // 25 drafts gives 26 for the next request.
                    fromIdx += list.data.size
                    onListSuccess(data)
                    uiHandler?.let {

                        it.enableLoadMore(isLoadMoreAvailable)

                        // The title is refreshed only once bindTopNavigation has captured the
                        // view.
                        if(::screenTitleView.isInitialized) {
                            it.updateSegmentItemUI(
                                ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar,
                                screenTitleView.apply {
                                    setData(
                                        deskCommonUtil.getString(
                                            context,
                                            R.string.DeskPortal_Community_Title_draft,
                                            R.string.DeskPortal_Community_Title_draft,
                                            R.string.DeskPortal_Label_draft,
                                            totalCount.toString()
                                        )
                                    )
                                })
                        }
                    }
                })
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: java.util.ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val topic = data.data as? CommunityTopic

        items.forEach { viewData ->
            when (viewData.key) {
                "zpicon" -> {
                    // The draft icon appears only on unselected rows; rows using the selected
                    // pattern hide it.
                    if (data.patternKey == null || data.patternKey == "zpPickListHolder")
                        viewData.setImageData(
                            drawable = deskCommonUtil.getDrawable(
                                context,
                                R.drawable.zdp_ic_draft
                            )
                        )
                    else
                        viewData.setHide(true)
                }

                "zplistitem" -> viewData.setData(data = topic?.subject)
            }

        }
        return items
    }


    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        // Only unchecking is handled here. It runs draftAction, which removes a row currently
        // marked selected.
        if (!isChecked) {
            val data = currentListData.firstOrNull { it.uniqueId == recordId }
            data?.apply {
                draftAction(this)
            }
        }
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?> {

        // A non-empty selection means back only leaves selection mode: keys are reset, the list is
        // cleared and the press is consumed with true.
        val drafts = selectedDrafts.ifEmpty { null }

        drafts?.forEach { draft ->
            uiHandler?.let {
                draft.patternKey = "zpPickListHolder"
                it.updateData(draft)
            }
        }
        if(drafts != null){
            selectedDrafts.clear()
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            return Pair(true,null)
        }else{
            // Otherwise back is not consumed. When any delete succeeded, it returns
            // "isNeedRefreshDraftsCount" under reqKey so the caller can refresh.
            return Pair(false,if(needRefresh) Pair(reqKey, Bundle().apply {
                putBoolean("isNeedRefreshDraftsCount", true)
            }) else null)
        }
    }
    override fun onResultData(requestKey: String, resultData: Bundle?) {

        // Only the delete alert's answer is handled, and deletion proceeds only on "zdp_alert_ok".
        if (requestKey != "onDeleteClick") return

        resultData?.let {
            val res = it.getString("alertRes")
            if (res != null && res == "zdp_alert_ok") {
                deleteDrafts()
            }
        }
    }

    override fun retryAction() {
        uiHandler?.refresh()
    }
}
