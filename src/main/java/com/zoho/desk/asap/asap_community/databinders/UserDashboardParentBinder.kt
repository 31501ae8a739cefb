/*
 * Drives a community member's profile screen. initialize reads the viewed user from the bundle,
 * decides whether a follow control may appear and renders the screen's segments.
 * getZPlatformHeaderData then loads the member's community details and works out whether the
 * signed-in user already follows them. bindTopNavigation keeps the follow icon and label views so
 * that later changes to isFollowing can be pushed to them through updateFollow. doPerform toggles
 * following optimistically and reverts the state if the request fails.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle

import callbacks.FollowUserCallback

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPCommunityUser
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityCallbackHandler
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.UserExistsCheck
import com.zoho.desk.asap.asap_community.repositorys.UserTicketCallback
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class UserDashboardParentBinder(context: Context) : ZDPortalDetailsBinder(context) {
    /**
     * Reuses the shared repository instance, or creates one and stores it, so the cached
     * followed-users list is shared with other users of CommunityRepository.instance.
     */
    private val communityAPIRepo: CommunityRepository = CommunityRepository.instance ?: CommunityRepository(context).also { CommunityRepository.instance = it }
    private var userData: ASAPUser? = null
    private var communityUser: ASAPCommunityUser? = null
    private var isFollowing: Boolean = false
    private var canShowFollowOption: Boolean = false
    /**
     * Blocks a second follow or unfollow request while one is pending; both the success and
     * failure callbacks clear it.
     */
    private var isFollowApiTriggered = false
    /**
     * Captured in bindTopNavigation so updateFollow can change the icon and label without
     * rebinding the whole navigation bar.
     */
    private var followIconView : ZPlatformViewData? = null
    private var followLabelView : ZPlatformViewData? = null
    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (errorType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, detailUIHandler: ZPlatformOnDetailUIHandler, navigationHandler : ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler,navigationHandler)
        setScreenTitle(deskCommonUtil.getString(context,R.string.DeskPortal_Title_profile))
        // The user arrives as a JSON string; if the key is absent, userData stays null, no header
        // request is made and the bound name is null.
        bundle?.getString("userData")?.let {
            userData = gson.fromJson(it, ASAPUser::class.java)
        }

        // The follow control is only offered to a signed-in viewer whose own id differs from the
        // profile's id; signed-out viewers never see it.
        canShowFollowOption = if(prefUtil.isUserSignedIn()){
            userData?.id != prefUtil.currentUserID
        }else{
            false
        }
        // The four segments are requested before onSuccess reports that initialization finished.
        this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
        this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        onSuccess()
    }

    override fun retryAction() {
        super.retryAction()
        this.uiHandler?.refresh()
    }


    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData> {
        // Unlike initialize, this "userData" key carries only the user id, not the JSON object.
        val data = Bundle().apply {
            putString("userData",userData?.id)
        }
        return arrayListOf(
            ZPlatformPageContentPatternData(SCREEN_DASHBOARD, "communityDashboardScreen", data,deskCommonUtil.getString(context,R.string.DeskPortal_Community_Label_dashboard)),
            ZPlatformPageContentPatternData(SCREEN_ACTIVITY, "communityActivityScreen", data,deskCommonUtil.getString(context,R.string.DeskPortal_Community_Label_activity)),
        )
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (errorType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
    ) {
        // Header success is reported only after the user details arrive, with empty pattern data;
        // with a null id neither callback runs.
        userData?.id?.let {
            ZDPortalUsersAPI.getUserDetails(it, UserTicketCallback({ exception ->
                invokeOnFail(onFail,exception as ZDPortalException?)
            }, { user ->
                communityUser = user as ASAPCommunityUser?
                onHeaderSuccess(ZPlatformContentPatternData(""))
            }, 0), hashMapOf())
        }
        // Follow status is resolved separately from the details request, so it may update the UI
        // before or after the header loads.
        if (canShowFollowOption) {
            val updateFollowStatus : (Boolean) -> Unit = {
                if(it != isFollowing){
                    isFollowing = it
                    updateFollow()
                }
            }
            val userExistsCheck =  UserExistsCheck(communityAPIRepo,userData?.id,updateFollowStatus)
            // Without a cached followed-users list, the list is fetched first and the handler
            // receives both the status updater and the check; otherwise the check runs against the
            // cache at once.
            if (communityAPIRepo.usersList?.data.isNullOrEmpty()) {
                ZDPortalUsersAPI.myFollowedUsers(CommunityCallbackHandler(updateFollowStatus,communityAPIRepo,userExistsCheck), hashMapOf())
            } else {
                userExistsCheck()
            }
        }
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return super.bindTopNavigation(items)?.also { list ->
            list.forEach {
                when(it.key){
                    "zpfollowicon" -> {
                        // Both views are hidden when following is not allowed; the icon is
                        // zdp_ic_select while following and zdp_ic_add otherwise.
                        followIconView = it.also {
                            it.hide = canShowFollowOption.not()
                            it.setImageData(null,deskCommonUtil.getDrawable(context, if (isFollowing) R.drawable.zdp_ic_select else R.drawable.zdp_ic_add))
                        }
                    }
                    "zpfollowlabel" -> {
                        followLabelView = it.also {
                            it.hide = canShowFollowOption.not()
                            it.setData(deskCommonUtil.getString(context,if (isFollowing) R.string.DeskPortal_Community_Options_following else R.string.DeskPortal_Community_Options_follow))
                        }
                    }
                }
            }
        }
    }
    /**
     * Does nothing unless both views were captured by bindTopNavigation, so a status change that
     * arrives earlier is only shown when the bar is next bound.
     */
    private fun updateFollow() {
        followIconView?.let {icon ->
            followLabelView?.let {label ->
                icon.setImageData(null, deskCommonUtil.getDrawable(context, if (isFollowing) R.drawable.zdp_ic_select else R.drawable.zdp_ic_add))
                label.setData(deskCommonUtil.getString(context,if (isFollowing) R.string.DeskPortal_Community_Options_following else R.string.DeskPortal_Community_Options_follow))
                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, listOf(icon, label))
            }
        }
    }
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey){
            "onFollowClick" -> {
                // The toggle is optimistic: state and UI flip first, then the matching request is
                // sent. For example, isFollowing goes from false to true, the icon becomes
                // zdp_ic_select and followUser is called; a failure flips it back to false and
                // restores zdp_ic_add.
                if (!isFollowApiTriggered) {
                    isFollowing = !isFollowing
                    updateFollow()
                    isFollowApiTriggered = true
                    userData?.id.let {
                        if (isFollowing) {
                            // The success toast picks its message from isFollowing as it stands
                            // when the callback runs.
                            ZDPortalUsersAPI.followUser(it, FollowUserCallback(communityAPIRepo, it, {
                                isFollowApiTriggered = false
                                uiHandler?.showToast(
                                    deskCommonUtil.getString(
                                        context,
                                        if (isFollowing) R.string.DeskPortal_Toastmsg_user_follow else R.string.DeskPortal_Toastmsg_user_unfollow
                                    )
                                )
                            }, { exception: ZDPortalException ->
                                isFollowApiTriggered = false
                                // Rollback: the optimistic flip is undone and the views are
                                // refreshed before any server error message is shown.
                                isFollowing = isFollowing.not()
                                updateFollow()
                                zdpCommonUtil.checkAndGetErrorMsg(exception, serverErrorHeaderRes)
                                    ?.let { message -> uiHandler?.showToast(message) }
                            }, isFollowing), hashMapOf())
                        } else {
                            ZDPortalUsersAPI.unFollowUser(it, FollowUserCallback(communityAPIRepo, it, {
                                isFollowApiTriggered = false
                                uiHandler?.showToast(
                                    deskCommonUtil.getString(
                                        context,
                                        if (isFollowing) R.string.DeskPortal_Toastmsg_user_follow else R.string.DeskPortal_Toastmsg_user_unfollow
                                    )
                                )
                            }, { exception: ZDPortalException ->
                                isFollowApiTriggered = false
                                // Same rollback for a failed unfollow, returning isFollowing to
                                // true.
                                isFollowing = isFollowing.not()
                                updateFollow()
                                zdpCommonUtil.checkAndGetErrorMsg(exception, serverErrorHeaderRes)
                                    ?.let { message -> uiHandler?.showToast(message) }
                            }, isFollowing), hashMapOf())
                        }
                    }
                }
            }
        }
    }
    /**
     * Fills the header items from userData and the fetched communityUser; unknown keys are left
     * untouched and the same list is returned.
     */
    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when(it.key){
                "zpContributorName" -> {
                    it.setData(userData?.name)
                }
                "zpContributorLabel" -> {
                    // The label item is hidden when the user has no label name.
                    userData?.label?.name.let { label ->
                        it.hide = label == null
                        it.setData(label)
                    }
                }
               "zpContributorImage" ->{
                   // A placeholder text derived from the name is passed along with the photo URL,
                   // presumably for display when no photo is available.
                   userData?.name.let {name ->
                       it.setImageData(deskCommonUtil.getPlaceHolderText(name), null, userData?.photoURL)
                   }

               }
                "zpMemberStartTime" -> {
                    // Stays false when communityUser or its joining time is missing, for example
                    // before the details request completes, and the item is then hidden.
                    var updated = false
                    communityUser?.joiningTime?.let { joiningTime ->
                        updated = true
                        // The elapsed years since joining are formatted into the member-since
                        // string.
                        it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_member_since,deskCommonUtil.calculateYearElapsed(context,joiningTime).toString()))
                    }
                    if(!updated){
                        it.hide = true
                    }
                }
            }
        }
        return items
    }
    /**
     * Page keys passed as the first argument of each page entry in getZPlatformViewPagerData.
     */
    private companion object {
        @Deprecated("")
        const val SCREEN_ACTIVITY = "activity"
        @Deprecated("")
        const val SCREEN_DASHBOARD = "dashboard"
    }
}
