/*
 * Offers the status values a community topic of a given type can be filtered by, and returns the
 * one the user picks. getZPlatformListData builds a fixed list for topicType, where each row holds
 * a pair of the status value to send back and its localized label. bindListItem highlights and
 * ticks the row whose value equals selectedStatus. doPerform finishes the screen with topicType
 * and the chosen value under requestKey. No network call is made, so initialize reports success
 * straight away.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CommunityStatusFilterBinder(
    context: Context,
    private val topicType: String,
    private val selectedStatus: String?,
    private val requestKey: String
) : ZDPortalListBinder(context, ZDPCommonConstants.COMMUNITY_ID) {

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        offset: String?,
        isNextScrollAction: Boolean,
    ) {

        // Rows are built fresh on every call, so the paging arguments and onFail go unused and the
        // whole list arrives in one onListSuccess call.
        val statusList = ArrayList<ZPlatformContentPatternData>()

        // Stores Pair(value, label). The value is the status string later compared with
        // selectedStatus and returned as the result, while id serves only as the row key.
        fun addStatus(id: String, keyRes: Int, value: String) {

            // The label comes from the string resource keyRes, resolved through deskCommonUtil
            // with this binder's context.
            val statusName = deskCommonUtil.getString(context, keyRes)

            statusList.add(
                ZPlatformContentPatternData(
                    id,
                    Pair(value, statusName)
                )
            )
        }

        // Each type gets its own ordered set: QUESTION has 6 rows, IDEA 7 and PROBLEM 9. Ids carry
        // a type prefix, but values such as nostatus, mostvoted and workingonit repeat across
        // types. Any other topicType matches no branch and yields an empty list.
        when(topicType) {
            "QUESTION" -> {
                addStatus(
                    "QN_NO_STATUS",
                    R.string.DeskPortal_Community_topic_status_NOSTATUS,
                    "nostatus"
                )
                addStatus(
                    "QN_MOST_VOTED",
                    R.string.DeskPortal_Community_topic_status_MOSTVOTED,
                    "mostvoted"
                )
                addStatus(
                    "QN_NEED_MORE_INFO",
                    R.string.DeskPortal_Community_topic_status_NEEDMOREINFO,
                    "needmoreinfo"
                )
                addStatus(
                    "QN_ANSWERED",
                    R.string.DeskPortal_Community_topic_status_ANSWERED,
                    "answered"
                )
                addStatus(
                    "QN_UN_ANSWERED",
                    R.string.DeskPortal_Community_topic_status_UNANSWERED,
                    "unanswered"
                )
                addStatus(
                    "QN_WORKING_ON_IT",
                    R.string.DeskPortal_Community_topic_status_WORKINGONIT,
                    "workingonit"
                )
            }

            "IDEA" -> {
                addStatus(
                    "ID_NO_STATUS",
                    R.string.DeskPortal_Community_topic_status_NOSTATUS,
                    "nostatus"
                )
                addStatus(
                    "ID_MOST_VOTED",
                    R.string.DeskPortal_Community_topic_status_MOSTVOTED,
                    "mostvoted"
                )
                addStatus(
                    "MAY_BE_LATER",
                    R.string.DeskPortal_Community_topic_status_MAYBELATER,
                    "maybelater"
                )
                addStatus(
                    "ID_UNDER_REVIEW",
                    R.string.DeskPortal_Community_topic_status_UNDERREVIEW,
                    "underreview"
                )
                addStatus(
                    "ID_WORKING_ON_IT",
                    R.string.DeskPortal_Community_topic_status_WORKINGONIT,
                    "workingonit"
                )
                addStatus(
                    "ID_IMPLEMENTED",
                    R.string.DeskPortal_Community_topic_status_IMPLEMENTED,
                    "implemented"
                )
                addStatus(
                    "ID_WILL_NOT_IMPLEMENT",
                    R.string.DeskPortal_Community_topic_status_WILLNOTIMPLEMENT,
                    "willnotimplement"
                )
            }

            "PROBLEM" -> {
                addStatus(
                    "PR_NO_STATUS",
                    R.string.DeskPortal_Community_topic_status_NOSTATUS,
                    "nostatus"
                )
                addStatus(
                    "PR_MOST_VOTED",
                    R.string.DeskPortal_Community_topic_status_MOSTVOTED,
                    "mostvoted"
                )
                addStatus(
                    "PR_NOT_A_PROB",
                    R.string.DeskPortal_Community_topic_status_NOTAPROBLEM,
                    "notaproblem"
                )
                addStatus(
                    "PR_TEMP_FIX",
                    R.string.DeskPortal_Community_topic_status_TEMPORARYFIX,
                    "temporaryfix"
                )
                addStatus(
                    "PR_NO_SOLVED",
                    R.string.DeskPortal_Community_topic_status_SOLVED,
                    "solved"
                )
                addStatus(
                    "PR_NO_NEED_MORE_INFO",
                    R.string.DeskPortal_Community_topic_status_NEEDMOREINFO,
                    "needmoreinfo"
                )
                addStatus(
                    "PR_UNSOLVED",
                    R.string.DeskPortal_Community_topic_status_UNSOLVED,
                    "unsolved"
                )
                addStatus(
                    "PR_ANALYSING",
                    R.string.DeskPortal_Community_topic_status_ANALYZING,
                    "analyzing"
                )
                addStatus(
                    "PR_WORKING_ON_IT",
                    R.string.DeskPortal_Community_topic_status_WORKINGONIT,
                    "workingonit"
                )
            }
        }

        // This runs even when statusList is empty, so an unknown topicType still ends in success
        // with no rows.
        onListSuccess.invoke(statusList)
    }

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFail: (stateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess.invoke()
        // Rendering the listItem segment comes after the success report; when uiHandler is null,
        // nothing is rendered.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Unpacks the pair built in addStatus: first is the status value, second is the label
        // shown in the row.
        val statusPair = data.data as Pair<String, String>?
        val status = statusPair?.first
        val name = statusPair?.second

        // Selection matches on the value, not the row id. For example, selectedStatus "answered"
        // marks only the QN_ANSWERED row in a QUESTION list, and a null selectedStatus marks no
        // row.
        val isSelected = selectedStatus != null && selectedStatus == status
        items.forEach { view ->
            when (view.key) {
                "zpCommunityFilterItem" -> {
                    val theme = deskCommonUtil.currentThemeBuilder
                    // The selected row takes the theme's listSelector color, and every other row
                    // takes the itemBackground color.
                    view.dataColor = if (isSelected)
                        theme.listSelector
                    else
                        theme.itemBackground
                }
                "zpSubItemTitle" -> view.setData(name)
                "zpTickIcon" -> {
                    // The tick drawable is set on every row but hidden on all rows except the
                    // selected one.
                    view.hide = !isSelected
                    view.setImageData(
                        drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select)
                    )
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The base class handles the action first; only selectSubListItem gets extra handling
        // here.
        super.doPerform(actionKey, data)
        when(actionKey) {
            "selectSubListItem" -> {
                // Finish with the chosen filter status as the result
                navHandler?.setResultAndFinish(requestKey, Bundle().apply {
                    // The result carries the topic type together with the picked value. For
                    // example, choosing the PR_TEMP_FIX row returns currentFilter "PROBLEM" and
                    // currentFilterStatus "temporaryfix".
                    putString("currentFilter", topicType)
                    putString("currentFilterStatus", ((data as? ZPlatformContentPatternData)?.data as Pair<String, String>).first)
                })
            }
        }
    }
}
