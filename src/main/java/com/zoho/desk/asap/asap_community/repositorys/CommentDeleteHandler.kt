package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

/**
 * A deleted topic comment or reply: owner runs on success, trace takes the exception.
 */
class CommentDeleteHandler(@JvmField val owner: Any?, @JvmField val trace: Any?) : ZDPortalCallback.CommentDeleteCallback {

    override fun onCommentDeleted() {
        (owner as Function0<*>).invoke()
    }

    override fun onException(exception: ZDPortalException) {
        (trace as Function1<ZDPortalException, Unit>)
            .invoke(exception)
    }
}
