package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList

/**
 * Each argument serves two roles. As a key lookup, primary is tried first. As a users callback,
 * primary takes the list and fallback takes errors.
 */
class FallbackUsersCallback(private val primary: Any?, private val fallback: Any?) :
    ag.d_2, ZDPortalCallback.UsersCallback {

    override fun a(key: ag.c_2): Any? {
        // For a key that neither side has, the fallback lookup decides the result.
        val source = if (!(primary as ag.d_2).c(key)) fallback else primary
        return (source as ag.d_2).a(key)
    }

    /**
     * defaultValue reaches only the fallback. A key found in primary is read without it.
     */
    override fun b(key: ag.c_2, defaultValue: Any): Any? {
        return if ((primary as ag.d_2).c(key)) {
            primary.a(key)
        } else {
            (fallback as ag.d_2).b(key, defaultValue)
        }
    }

    override fun c(key: ag.c_2): Boolean {
        return (primary as ag.d_2).c(key) || (fallback as ag.d_2).c(key)
    }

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
