/*
 * Lets the user choose a community topic filter and hands the chosen id back to the screen that
 * opened it. The rows come from the topic types that the community repository fetches, and each
 * known type becomes a row with a localized label. initialize reads the current filter, the status
 * and the permission flags from the launch bundle, and bindListItem uses them to highlight a row
 * and to attach a nested status list. Two maps keyed by row id hold views from binding, so a tap
 * can show or hide a nested list and flip its arrow without binding the row again. A tap on a
 * plain row finishes the screen with "currentFilter" in the result.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.ArrayList

class TopicsFilterBinder : ZDPortalListBinder {
    constructor(c: Context) : super(c, ZDPCommonConstants.COMMUNITY_ID)

    private val communityRepository =
        CommunityRepository.getInstance(context)

    /**
     * Maps a row id to the "subFilterHolder" view bound for that row. The toggle paths look the
     * view up here, so they change the same object the list displays. The key is nullable because
     * a tapped item's uniqueId may be null.
     */
    private var keyListMap = mutableMapOf<String?, ZPlatformViewData>()

    /**
     * Maps a row id to the "zpItemIcon" arrow view bound for that row, so the arrow can be
     * switched between up and down when its nested list toggles.
     */
    private var dropDownViewListMap = mutableMapOf<String?, ZPlatformViewData>()

    /**
     * Kept so that getBundle can pass the launch arguments on to later actions.
     */
    private var initArgs: Bundle? = null

    /**
     * The filter type and status that are applied when the screen opens. They decide which row is
     * highlighted and which nested list starts open.
     */
    private var selectedFilterType: String? = null
    private var selectedFilterStatus: String? = null
    private var isStatusAllowed: Boolean = true
    private var isUnrepliedStatusAllowed: Boolean = true

    override fun initialize(
        initArgs: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(initArgs, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()
        this.initArgs = initArgs
        // With no bundle or missing keys, the "ALLTOPICS" row counts as selected and the status is
        // "nostatus".
        selectedFilterType = initArgs?.getString("currentFilter") ?: "ALLTOPICS"
        selectedFilterStatus = initArgs?.getString("currentFilterStatus") ?: "nostatus"
        // A bundle that lacks the key gives the default true. Only a null bundle gives false, so a
        // screen opened with no arguments shows no status sub-filters and no unreplied row.
        isStatusAllowed = initArgs?.getBoolean("isStatusAllowed", true) ?: false
        isUnrepliedStatusAllowed = initArgs?.getBoolean("isUnRepliedPost", true) ?: false
        var screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Label_filters)
        setScreenTitle(screenTitle)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)

    }

    /**
     * For example, "IDEA" gives true only while isStatusAllowed is set; otherwise it acts as a
     * plain filter row. "ANNOUNCEMENT" always gives false.
     */
    private fun hasSubFilter(data: ZPlatformPatternData?): Boolean {
        return isStatusAllowed && ("QUESTION" == data?.uniqueId || "IDEA" == data?.uniqueId || "PROBLEM" == data?.uniqueId)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val groupTitle = data.data as? String
        // A row starts collapsed unless it is the selected type and a status is set. With
        // "QUESTION" selected and status "nostatus", only the QUESTION row starts expanded.
        val isCollapsed = selectedFilterType != data.uniqueId || selectedFilterStatus == null
        // A selected row that has a sub-filter is not highlighted, because its status is picked
        // inside the nested list instead.
        val isSelected = (selectedFilterType == data.uniqueId) && (!hasSubFilter(data))

        items.forEach { item ->
            when (item.key) {
                "zpItemTitle" -> {
                    item.setData(groupTitle)
                }

                "zpItemIcon" -> {
                    // Recorded so that a later tap can redraw this arrow.
                    dropDownViewListMap[data.uniqueId] = item
                    item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            if (isCollapsed) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                        ),
                        null,
                        null
                    )
                    // Rows without a nested list show no arrow.
                    item.isHide = !hasSubFilter(data)
                }

                "zpCommunityFilterItem" -> {
                    val themeBuilder = deskCommonUtil.currentThemeBuilder
                    item.setDataColor(if (isSelected) themeBuilder.listSelector else themeBuilder.itemBackground)
                }

                "zpTickIcon" -> {
                    item.isHide = !isSelected
                    item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select),
                        null,
                        null
                    )
                }
                "subFilterHolder" -> {
                    // Recorded for every row, even one that gets no nested list.
                    keyListMap[data.uniqueId] = item
                    if (hasSubFilter(data)) {
                        item.isHide = isCollapsed
                        // The nested binder gets the current status only for the row that matches
                        // the selected type. Other rows pass null, so their lists start with no
                        // status.
                        item.setListDataBridge(
                            CommunityStatusFilterBinder(
                                context,
                                data.uniqueId,
                                if (selectedFilterType == data.uniqueId) selectedFilterStatus else null,
                                reqKey
                            )
                        )
                    }
                }
            }
        }

        return items
    }

    /**
     * Does nothing when the row has not been bound yet, because both maps are filled only in
     * bindListItem. The arrow follows the new visibility: hidden shows the down arrow. Both views
     * are pushed through updateData only when data is a ZPlatformContentPatternData.
     */
    private fun showHideSubFilter(data: ZPlatformPatternData?) {
        keyListMap[data?.uniqueId]?.let { subFilterItem ->
            subFilterItem.isHide = !subFilterItem.isHide
            dropDownViewListMap[data?.uniqueId]?.let { dropdownItem ->
                dropdownItem.setImageData(
                    null,
                    deskCommonUtil.getDrawable(
                        context,
                        if (subFilterItem.isHide) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                    ),
                    null,
                    null
                )
                (data as? ZPlatformContentPatternData)?.let { updatedData ->
                    uiHandler?.updateData(updatedData, arrayListOf(subFilterItem, dropdownItem))
                }
            }
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpExphandIconClicked" -> {
                // Takes the same steps as showHideSubFilter: it flips the nested list for any row
                // found in keyListMap and redraws the arrow.
                keyListMap[data?.uniqueId]?.let { subFilterItem ->
                    subFilterItem.isHide = !subFilterItem.isHide

                    dropDownViewListMap[data?.uniqueId]?.let { dropdownItem ->
                        dropdownItem.setImageData(
                            null,
                            deskCommonUtil.getDrawable(
                                context,
                                if (subFilterItem.isHide) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                            ),
                            null,
                            null
                        )
                        (data as? ZPlatformContentPatternData)?.let { updatedData ->
                            uiHandler?.updateData(updatedData, arrayListOf(subFilterItem, dropdownItem))
                        }
                    }
                }
            }
            "selectListItem", "selectSubListItem" -> {
                // A row with a sub-filter only opens or closes its nested list. Any other row,
                // such as "ANNOUNCEMENT", ends the screen with reqKey and only its id under
                // "currentFilter", with no status.
                if (hasSubFilter(data)) {
                    showHideSubFilter(data)
                } else {
                    navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                        putString("currentFilter", data?.uniqueId)
                    })
                }
            }

        }
    }

    override fun getBundle(actionKey: String): Bundle {
        // Falls back to the base bundle only when the screen was opened without arguments.
        return initArgs ?: super.getBundle(actionKey)
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        searchQuery: String?,
        isLoadMore: Boolean
    ) {
        communityRepository.fetchTopicTypes({
            // "ALLTOPICS" is always the first row, whatever the fetch returns.
            val dummyData = arrayListOf<ZPlatformContentPatternData>()
            dummyData.add(
                ZPlatformContentPatternData(
                    "ALLTOPICS",
                    deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_filterLabel)
                )
            )
            // Rows follow the order of the fetched list. Types not named below are skipped, and a
            // type that appears twice gives two rows.
            it.forEach { type ->
                when (type) {
                    "ANNOUNCEMENT" -> dummyData.add(
                        ZPlatformContentPatternData(
                            "ANNOUNCEMENT",
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_topic_type_announcement
                            )
                        )
                    )

                    "QUESTION" -> dummyData.add(
                        ZPlatformContentPatternData(
                            "QUESTION",
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_topic_type_question
                            )
                        )
                    )

                    "IDEA" -> dummyData.add(
                        ZPlatformContentPatternData(
                            "IDEA",
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_topic_type_idea
                            )
                        )
                    )

                    "PROBLEM" -> dummyData.add(
                        ZPlatformContentPatternData(
                            "PROBLEM",
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_topic_type_problem
                            )
                        )
                    )

                    "DISCUSSION" -> dummyData.add(
                        ZPlatformContentPatternData(
                            "DISCUSSION",
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_topic_type_discussion
                            )
                        )
                    )
                }
            }
            // "UNREPLIEDPOSTS" is added last, and only when both flags from the launch bundle
            // allow it.
            if (isStatusAllowed && isUnrepliedStatusAllowed) {
                dummyData.add(
                    ZPlatformContentPatternData(
                        "UNREPLIEDPOSTS",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_topic_status_UNREPLIEDPOST
                        )
                    )
                )
            }
            onListSuccess(dummyData)
        }, {
            // Every failure of the fetch is shown as the noData state.
            onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
        })
    }
}
