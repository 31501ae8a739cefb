/*
 * Runs a community user dashboard screen. initialize reads a user id from the bundle and asks the
 * UI handler to render the container segment. getZPlatformHeaderData fetches that user's game
 * achievement and stores it before reporting header success. bindItems fills the level, points and
 * badge views from whatever achievement is stored and attaches list binders for the score board
 * and badges. The points and badges cards start hidden, and each is shown only when its list
 * binder calls back.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPGameAchievement
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.AchievementResolutionCallback
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Extends the common portal details binder and uses its context, deskCommonUtil, uiHandler and
 * invokeOnFail.
 */
internal class UserDashboardBinder(context: Context) : ZDPortalDetailsBinder(context) {

    private val communityAPIRepo: CommunityRepository

    /**
     * Card holders captured in bindItems so the list binder callbacks can later unhide them; they
     * stay null until bindItems meets their keys, and the callbacks skip the update in that case.
     */
    private var userBadgesHolder: ZPlatformViewData? = null
    private var userPointsHolder: ZPlatformViewData? = null
    /**
     * Set only by the header request's success callback, so it is null before that and every
     * binding reads it with safe calls.
     */
    private var userAchievement: ASAPGameAchievement? = null

    /**
     * Read from the "userData" bundle string in initialize and passed unchanged to the achievement
     * request and both list binders.
     */
    private var userId: String? = null

    init {
        // Reuse the shared repository, creating it on first use
        var repository = CommunityRepository.instance
        if (repository == null) {
            repository = CommunityRepository(context)
            CommunityRepository.instance = repository
        }
        communityAPIRepo = repository
    }

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach { item ->
            when (item.key) {
                //region dashboard points card
                "dashboardPointsCardHolder" -> {
                    // Hidden until ScoreBoardBinder reports success, so the card stays hidden
                    // unless that binder's onSuccess runs.
                    item.isHide = true
                    userPointsHolder = item
                }
                "zpLevelIcon" -> {
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_user_level))
                }
                "zpLevelCount" -> {
                    val levelName = userAchievement?.level?.name
                    // When no achievement has loaded, or its level name is null or empty, the
                    // literal "0 Labs" is shown instead.
                    item.setData(if (!levelName.isNullOrEmpty())levelName else "0 Labs")
                }
                "zpLevelLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_level))
                }
                "zpPointsIcon" -> {
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_points))
                }
                "zpPointCount" -> {
                    // Before the achievement loads, this passes null points to the formatter.
                    item.setData(deskCommonUtil.getFormattedCount(userAchievement?.points))
                }
                "zpPointLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_points))
                }
                //endregion dashboard points card
                //region dashboard badges card
                "dashboardBadgesCardHolder" -> {
                    // Hidden until CommunityBadgeListBinder reports it has loaded.
                    item.isHide = true
                    userBadgesHolder = item
                }
                "zpBadgesIcon" -> {
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_user_badges))
                }
                "zpBadgesHeader" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_badges))
                }
                "zpBadgeCount" -> {
                    item.setData(userAchievement?.badgeCount)
                }
                "zpBadgeLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_badges))
                }
                //endregion dashboard badges card
                "infoCardHeader" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_dashboard))
                }
                //region points info list
                "zpPointHeader" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_points))
                }
                "zpPointsListItem" -> {
                    // userId!! throws if initialize found no "userData" string. On success the
                    // points card is unhidden and its container segment is redrawn through the UI
                    // handler.
                    val listBinder = ScoreBoardBinder(context, userId!!, onSuccess = {
                        userPointsHolder?.apply {
                            isHide = false
                            uiHandler?.updateSegmentItemUI(ZPSegmentType.container, this)
                        }
                    })
                    item.setListDataBridge(listBinder)
                }
                //endregion point info list
                //region badges listDataBridge
                "dashboardBadgeItem" -> {
                    // Same pattern as the points list, but it reveals the badges card once the
                    // badge list calls onLoaded.
                    val listBinder = CommunityBadgeListBinder(context, userId!!, onLoaded = {
                        userBadgesHolder?.apply {
                            isHide = false
                            uiHandler?.updateSegmentItemUI(ZPSegmentType.container, this)
                        }
                    })
                    item.setListDataBridge(listBinder)
                }
                //endregion badges listdatabridge
            }
        }
        return items
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // The achievement is stored before onHeaderSuccess runs, so anything triggered by header
        // success can already read it. The header data is built from an empty string.
        val onRequestSuccess: (ASAPGameAchievement) -> Unit = { achievement ->
            userAchievement = achievement
            val headerData = ZPlatformContentPatternData("")
            onHeaderSuccess(headerData)
        }
        // Failures go through the base class's invokeOnFail, which receives both the screen's
        // onFail and the exception.
        val onRequestFailure: (ZDPortalException) -> Unit = { exception ->
            invokeOnFail(onFail, exception)
        }
        // The callback wrapper takes the failure and success lambdas. The request sends the user
        // id, which may be null, and an empty parameter map.
        ZDPortalUsersAPI.getUserGameAchievements(
            AchievementResolutionCallback(onRequestFailure, onRequestSuccess, 0),
            userId,
            HashMap()
        )
    }

    override fun initialize(
        bundleData: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundleData, onSuccess, onFail, detailUIHandler, navigationHandler)
        userId = bundleData?.getString("userData")
        // Runs after userId is assigned, so this segment render request is issued with the id
        // already in place.
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
    }
}
