/*
 * Binds the participants of a community topic, either as a short preview showing only avatars or
 * as the full list rendered by UsersBinder. Participants are fetched from fromIdx through the
 * community repository, and refresh restarts that index and clears the cached rows. When the list
 * finishes loading, onParticipantsLoaded is fired. A followers tap navigates to a screen that
 * receives this topic id.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CommunityParticipantsBinder(var c: Context, var topicId: String, var isFullList: Boolean = false, var onParticipantsLoaded : () -> Unit = DefaultParticipantsCallback) : UsersBinder(c, ZDPCommonConstants.COMMUNITY_ID) {

    /**
     * The two-argument form builds the full list with a no-op load callback.
     */
    constructor(c: Context, topicId :String) : this(c, topicId,true, EmptyParticipantsCallback)
    override fun initialize(
        bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported right after the base setup, without waiting for data, and then the
        // list segment is rendered.
        onSuccess()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Preview rows only set the user image, from the photo URL with placeholder text derived
        // from the name. Rows without zpUserImage are returned untouched.
        if (!isFullList){
            val user = data.data
            if (user is ASAPUser) {
                val userImage = items.find { it.key == "zpUserImage" } ?: return items
                userImage.setImageData(
                    deskCommonUtil.getPlaceHolderText(user.name),
                    null, user.photoURL, null
                )
            }
        } else {
            return super.bindListItem(data, items)
        }

        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // The base action handling runs first. This key additionally opens a screen that is passed
        // the topic id and a participants title.
        if (actionKey == "zpFollowersClicked"){

            navHandler?.startNavigation(ZPlatformNavigationData.Builder().add()
                .passData(Bundle().apply {
                    putString("topicId", topicId)
                    putString("screenTitle", deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_participants))
                }).build())
        }
    }

    override fun onListLoaded() {
        super.onListLoaded()
        onParticipantsLoaded()
    }

    fun refresh() {

        // The index and cached rows are reset before the UI refresh, so the next fetch starts
        // again from index 1 instead of appending.
        fromIdx = 1

        currentListData.clear()
        uiHandler?.refresh()
    }

    override fun triggerDataFetch(
        onSuccess: (List<ASAPUser>, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // The full list loads 25 participants per page, the preview only 5
        communityRepository.fetchUsers(
            topicId, fromIdx, if (isFullList) 25 else 5, onSuccess, onFailure
        )
    }
}
