/*
 * Fills a community user's activity counts. initialize takes the user id, renders the container
 * and reports success at once. getZPlatformHeaderData then downloads the statistics and stores
 * them in a field before handing them to the header. bindItems reads that stored field rather than
 * the data it is given, so the counts reflect the last download. A failed download goes through
 * invokeOnFail, and a retry asks the UI handler to refresh.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPUserStatistics
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * The activity page of a community user's profile (communityActivityScreen, bundle "userData": the
 * user's id): how many topics and replies the user posted and how many follow the user. The posts
 * open the user's topics.
 */
class UserActivityBinder(c: Context) : ZDPortalDetailsBinder(c) {

    /**
     * Null when the bundle lacks "userData". It is then passed as it is to the statistics request
     * and to navigation.
     */
    private var userId: String? = null
    /**
     * Set by the download callback and read by bindItems. While it is null, each count is
     * formatted from null.
     */
    private var statistics: ASAPUserStatistics? = null

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        userId = bundle?.getString("userData")
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        onSuccess()
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        ZDPortalUsersAPI.getUserStatistics(userId, object : ZDPortalCallback.UserStatisticsCallback {
            override fun onUserStatisticsDownloaded(statistics: ASAPUserStatistics?) {
                // Stored before onHeaderSuccess, so the binding it triggers can already read the
                // counts.
                this@UserActivityBinder.statistics = statistics
                // The header pattern uses the user id as its key, or "" when the id is null.
                onHeaderSuccess(ZPlatformContentPatternData(userId ?: "", statistics))
            }

            override fun onException(exception: ZDPortalException) {
                invokeOnFail(onFail, exception)
            }
        }, hashMapOf())
    }

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // Keys not listed below are left unchanged.
        items.forEach {
            when (it.key) {
                "zpPostsCount" -> it.setData(deskCommonUtil.getFormattedCount(statistics?.postCount))
                "zpPostsLabel" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_posts))
                "zpRepliesCount" -> it.setData(deskCommonUtil.getFormattedCount(statistics?.commentCount))
                "zpRepliesLabel" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Title_replies))
                "zpFollowersCount" -> it.setData(deskCommonUtil.getFormattedCount(statistics?.followersCount))
                "zpFollowersLabel" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_followers))
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "zpUserTopicsClicked") {
            // Opens the topic list with the screen's bundle plus "userId", so that list can show
            // this user's topics.
            navHandler?.startNavigation(ZPlatformNavigationData().add().setNavigationKey("communityTagsTopicListScreen")
                .passData(getBundle(actionKey).apply { putString("userId", userId) }).build())
        }
    }

    override fun retryAction() {
        super.retryAction()
        // Runs after the base retry, so the screen redraws once the base has reset its state.
        uiHandler?.refresh()
    }
}
