/*
 * Shows the score-board entries of one community module. The repository fetch in
 * getZPlatformListData appends each returned entry to the binder's current list and reports that
 * whole list, and bindListItem then fills each row from one entry. Two different success callbacks
 * are used: the one passed to initialize is called at once, while the one given to the constructor
 * fires only after a non-empty fetch.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPScoreBoard
import com.zoho.desk.asap.api.response.ASAPScoreBoards
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import kotlin.math.roundToInt

class ScoreBoardBinder(c : Context, private val moduleId: String?, private val onSuccess: () -> Unit): ZDPortalListBinder(c) {

    private val communityRepository = CommunityRepository.getInstance(getContext())

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // The row payload is read as an ASAPScoreBoard, and each view is matched by its key; views
        // with any other key are returned unchanged.
        val scoreBoard = data.data as ASAPScoreBoard?
        for(i in items) {
            when(i.key){
                "zpPointItemHeader" -> {
                    i.setData(scoreBoard?.name)
                }
                "zpPointItemDetail" -> {
                    i.setData(scoreBoard?.description)
                }
                "zpPointIcon" -> {
                    i.setImageData(drawable = deskCommonUtil.getDrawable(getContext(), R.drawable.zdp_ic_points))
                }
                "zpPoints" -> {
                    // Points are rounded to the nearest whole number before formatting, so 12.6
                    // becomes 13 and 12.4 becomes 12.
                    i.setData(deskCommonUtil.getFormattedCount(scoreBoard?.pointsEarned?.toDouble()!!.roundToInt().toString()))
                }
            }
        }

        return items
    }

    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit, listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()
    }

    override fun getZPlatformListData(onListSuccess : (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPUIStateType) -> Unit, query: String?, isRefresh: Boolean) {
        val onSuccess: (ASAPScoreBoards?) -> Unit = { it ->
            it?.data.let {
                // A null response or an empty data list stops here: neither callback runs, so no
                // list is reported.
                if(!it.isNullOrEmpty()) {
                    it.forEachIndexed { index, scoreBoard ->
                        getCurrentListData().add(ZPlatformContentPatternData(index.toString(), scoreBoard))
                    }
                    // This calls the constructor's callback, not the local lambda named onSuccess
                    // declared above.
                    this.onSuccess()
                    onListSuccess(getCurrentListData())
                }
            }
        }

        communityRepository.getScoreBoards(onSuccess,NoOpFailure, moduleId )
    }


    /**
     * Repository failures are dropped, with no UI state change.
     */
    object NoOpFailure : (ZDPortalException) -> Unit {
        override fun invoke(error: ZDPortalException) {}
    }
}
