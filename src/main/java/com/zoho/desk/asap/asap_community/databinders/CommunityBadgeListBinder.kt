/*
 * Shows a user's community badges as a list. getZPlatformListData asks CommunityRepository for the
 * badges of userId, and BadgeListCallback appends each badge to the binder's currentListData,
 * hands that list to onListSuccess, then runs onLoaded. BadgeErrorIgnorer drops fetch errors.
 * bindListItem later fills each row's icon and label from the ASAPBadge stored in that row.
 * initialize reports success at once, before any badges have arrived.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPBadge
import com.zoho.desk.asap.api.response.ASAPBadges
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CommunityBadgeListBinder(
    context: Context,
    private val userId: String?,
    private val onLoaded: () -> Unit
) : ZDPortalListBinder(context) {

    private val repository: CommunityRepository = CommunityRepository.getInstance(this.context)

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        offset: String?,
        isNextScrollAction: Boolean
    ) {
        // Offset and isNextScrollAction aren't passed on, so every call requests the same badges.
        // onFail is never called here: a failed fetch goes to BadgeErrorIgnorer and the list gets
        // no callback at all.
        repository.fetchUserBadges(
            userId,
            BadgeListCallback(onListSuccess, this),
            BadgeErrorIgnorer
        )
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        val badge = data.data as ASAPBadge?

        items.forEach { view ->
            when (view.key) {

                "zpBadgeItemIcon" -> {
                    // The bundled badge drawable is passed together with the badge's iconUrl,
                    // which is null when the row holds no badge.
                    view.setImageData(
                        drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_badge),
                        imageUrl = badge?.iconUrl
                    )
                }

                "zpBadgeItemLabel" -> {
                    view.setData(badge?.name)
                }
            }
        }

        return items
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
    }

    class BadgeListCallback(
        private val onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        private val binder: CommunityBadgeListBinder
    ) : (ASAPBadges?) -> Unit {

        override fun invoke(response: ASAPBadges?) {
            val badges = response?.data

            // A null response, null data or an empty list returns here without calling
            // onListSuccess or onLoaded, so the list is never told it has data.
            if (badges == null || badges.size < 1) {
                return
            }

            // Each row's key is the badge's position as text, so three badges become rows "0", "1"
            // and "2".
            badges.forEachIndexed { index, badge ->
                binder.currentListData.add(
                    ZPlatformContentPatternData(index.toString(), badge)
                )
            }

            onListSuccess(binder.currentListData)
            binder.onLoaded()
        }
    }

    object BadgeErrorIgnorer : (ZDPortalException) -> Unit {
        override fun invoke(error: ZDPortalException) {}
    }
}
