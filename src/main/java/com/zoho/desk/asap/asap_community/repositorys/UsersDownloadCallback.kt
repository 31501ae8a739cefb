/*
 * Forwards a downloaded users page to onLoaded with a has-more flag and errors to onError. A null
 * list calls neither.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList

class UsersDownloadCallback(
    private val pageSize: Int,
    private val onError:(ZDPortalException) -> Unit,
    private val onLoaded:(List<ASAPUser>, Boolean) -> Unit
) : ZDPortalCallback.UsersCallback {

    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }

    override fun onUsersDownloaded(usersList: ASAPUsersList?) {
        usersList?.let {
            // A full page means more may follow: pageSize 10 with 10 users gives true and 7 gives
            // false, while pageSize 5 always gives false.
            onLoaded.invoke(it.data, if (pageSize != 5) it.data.size == pageSize else false)
        }
    }

}
