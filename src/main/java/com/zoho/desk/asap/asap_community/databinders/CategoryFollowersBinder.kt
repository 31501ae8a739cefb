/*
 * Lists the followers of one community category for the paged users screen, fetching 25 at a time
 * from the offset fromIdx. The category id comes from the bundle in initialize, and each fetch
 * sends its result through FallbackUsersCallback to the given handlers.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.FallbackUsersCallback
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.HashMap

class CategoryFollowersBinder(c: Context) : UsersBinder(c) {

    /**
     * Stays "-1" when the bundle has no category id, and is then sent as is.
     */
    private var categId = "-1"

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        categId = bundle?.getString("communityCategId", "-1") ?: "-1"
    }

    override fun triggerDataFetch(
        onSuccess: (users: List<ASAPUser>, hasMore: Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // No-data texts are set before each fetch: a followers header and no description.
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_followers
        noDataErrorDescRes = ""
        val params = HashMap<String, String>()
        params["from"] = fromIdx.toString()
        params["limit"] = "25"
        ZDPortalCommunityAPI.getCategoryFollowers(categId, FallbackUsersCallback(onSuccess, onFailure), params)
    }
}
