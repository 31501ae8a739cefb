/*
 * A non-empty downloaded list goes to onSuccess. An empty or null one deletes the cached
 * attachments stored under key and then calls onEmpty.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPAttachmentsList

class AttachmentsDownloadCallback(
    private val onSuccess: (ArrayList<ASAPAttachment>) -> Unit,
    private val repo: KBAPIRepo,
    private val key: String,
    private val onEmpty: () -> Unit
) : ZDPortalCallback.AttachmentsCallback {
    override fun onAttachmentsDownloaded(attachmentsList: ASAPAttachmentsList) {
        if (!attachmentsList.data.isNullOrEmpty()) {
            onSuccess.invoke(attachmentsList.data)
        } else {
            repo.kbDatabase.attachmentsDao().deleteAttachments(key)
            onEmpty.invoke()
        }
    }
    /**
     * A failed download also ends in onEmpty but leaves the cached attachments in place.
     */
    override fun onException(exception: ZDPortalException) {
        onEmpty.invoke()
    }
}
