package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachmentsList
import com.zoho.desk.asap.api.response.ASAPAttachment

/**
 * A ticket's attachments: onSuccess gets them, onFailure the exception. (The chat error role lives
 * in com.zoho.gc.livechat.asap.AttachmentsHandler.)
 */
class AttachmentsHandler(
    val onFailure: (Any?) -> Unit,
    val onSuccess: (ArrayList<ASAPAttachment>) -> Unit
) : ZDPortalCallback.AttachmentsCallback {

    override fun onAttachmentsDownloaded(attachmentsList: ASAPAttachmentsList) {
        // An empty list goes to onFailure as error 104.
        if (attachmentsList.data.isEmpty()) {
            onFailure.invoke(
                ZDPortalException(104, "No data")
            )
        } else {
            onSuccess.invoke(
                attachmentsList.data
            )
        }
    }

    override fun onException(exception: ZDPortalException) {
        onFailure.invoke(
            exception
        )
    }
}
