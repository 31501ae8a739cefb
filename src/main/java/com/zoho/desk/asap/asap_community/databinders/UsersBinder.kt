/*
 * Base list screen for community users, where the actual loading is left to subclasses through
 * triggerDataFetch. getZPlatformListData either replays rows already held or calls
 * triggerDataFetch. It turns each returned user into a row keyed by the user's id, advances the
 * paging index and passes only the new batch on. Rows are bound by a shared participant helper,
 * and tapping a row sends that user to the next screen as JSON.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

open class UsersBinder(c: Context, currentModuleId: String = ZDPCommonConstants.COMMUNITY_ID) : ZDPortalListBinder(c, currentModuleId) {
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val user = data.data as? ASAPUser
        zdpCommonUtil.bindParticipantsListItem(user, items)
        return items
    }

    var communityRepository = CommunityRepository.getInstance(c)

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Search is turned off, and the empty state shows the user images with no description
        // text.
        setSearchAvailale(false)
        setNoDataErrorImg(R.drawable.zdp_ic_no_users_error)
        setNoDataErrorImgDark(R.drawable.zdp_ic_no_users_error_night)
        setNoDataErrorDescRes("")
        getUiHandler()?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        getUiHandler()?.renderSegmentUI(ZPSegmentType.listItem)
        getUiHandler()?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    override fun getLoadMoreOffset(): Int {
        return 25
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        query: String?,
        isRefresh: Boolean
    ) {
        // A non-refresh call with cached rows reuses them without fetching and turns load more
        // off, so paging does not continue from this path.
        if (!isRefresh && getCurrentListData().isNotEmpty()) {
            onListLoaded()
            onListSuccess(getCurrentListData())
            getUiHandler()?.enableLoadMore(false)
        } else {
            // Each successful batch replaces usersList and is appended to the current rows.
            // fromIdx grows by the batch size, so if it starts at 1, a batch of 25 moves it to 26.
            // onListSuccess receives only the new batch.
            triggerDataFetch(
                onSuccess = { users, hasMore ->
                    usersList = users
                    val temp = ArrayList<ZPlatformContentPatternData>()
                    val iterator = users.iterator()
                    while (iterator.hasNext()) {
                        val user = iterator.next()
                        temp.add(ZPlatformContentPatternData(user.id, user))
                    }
                    setFromIdx(getFromIdx() + temp.size)
                    getCurrentListData().addAll(temp)
                    onListLoaded()
                    onListSuccess(temp)
                    getUiHandler()?.enableLoadMore(hasMore)
                },
                onFailure = { error ->
                    if(getCurrentListData().isNotEmpty() && error.errorCode == 101){
                        // Error 101 with rows already shown is passed on with the extra true flag,
                        // unlike the plain call in the last branch.
                        invokeOnFail(onFail,error,true)
                    }else if (getCurrentListData().isNotEmpty() && getFromIdx() != 1 && (error.errorCode == 106 || error.errorCode == 104)) {
                        // Error 104 or 106, after a page has moved fromIdx off 1, only stops load
                        // more: the shown rows stay and no failure is reported.
                        getUiHandler()?.enableLoadMore(false)
                    } else {
                        invokeOnFail(onFail, error)
                    }
                }
            )
        }
    }

    var usersList : List<ASAPUser> = emptyList()

    /**
     * This does nothing here, so subclasses must override it and call one of the callbacks;
     * hasMore decides whether load more stays enabled.
     */
    open fun triggerDataFetch(
        onSuccess: (List<ASAPUser>, hasMore: Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {

    }

    override fun doPerform(actionKey: String, patternData: ZPlatformPatternData?) {
        super.doPerform(actionKey, patternData)

        when (actionKey) {
            "onInfoClick", "onItemClick" -> {
                // The tapped user is serialized with Gson under the userData key; a payload that
                // is not an ASAPUser is serialized as null.
                val user = (patternData as ZPlatformContentPatternData).data as? ASAPUser
                getNavHandler()?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .passData(Bundle().apply {
                            putString("userData", getGson().toJson(user))
                        }).build()
                )
            }
        }
    }

    override fun retryAction() {
        getUiHandler()?.refresh()
    }

    /**
     * This hook runs after rows come from either the cache or a fetch, just before onListSuccess,
     * and is empty by default.
     */
    open fun onListLoaded() {}
}
