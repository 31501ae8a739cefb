package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList

/**
 * As a users callback, primary takes the list and fallback takes errors (its key-lookup role is
 * ag.FallbackConfig).
 */
class FallbackUsersCallback(private val primary: Any?, private val fallback: Any?) :
    ZDPortalCallback.UsersCallback {

    @Suppress("UNCHECKED_CAST")
    override fun onException(exception: ZDPortalException) {
        (fallback as (ZDPortalException) -> Unit).invoke(exception)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onUsersDownloaded(usersList: ASAPUsersList) {
        // An empty page is reported as error 104, not as an empty list.
        if (!usersList.data.isEmpty()) {
            // A full page of 25 means more users may follow
            (primary as (List<ASAPUser>, Boolean) -> Unit).invoke(usersList.data, usersList.data.size == 25)
        } else {
            (fallback as (ZDPortalException) -> Unit).invoke(ZDPortalException(104, "No data"))
        }
    }
}
