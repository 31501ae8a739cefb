/*
 * Receives loaded attachments, stores them on ArticleDetailsBinder, and wraps each one as
 * ZDPortalAttachmentData tagged with the article id, locale and type 1. It then passes the list to
 * the binder and sends the binder's current content data to callback.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class AttachmentListHandler(val detailsBinder: ArticleDetailsBinder, val callback: ((ZPlatformContentPatternData) -> Unit)): Function1<Any?, Unit>
{
    override fun invoke(any: Any?) {
        // The input must be an ArrayList; null or any other type makes this cast throw.
        @Suppress("UNCHECKED_CAST")
        detailsBinder.attachmentsList = any as ArrayList<ASAPAttachment>
        val attachList = arrayListOf<ZDPortalAttachmentData>()
        detailsBinder.attachmentsList?.forEach {
            val attachData = ZDPortalAttachmentData()
            attachData.setAttachment(it)
            attachData.attachId = detailsBinder.articleId
            attachData.attachId2 = detailsBinder.articleLocale
            attachData.type = 1
            attachList.add(attachData)
        }
        detailsBinder.setAttachmentData(attachList)
        callback(detailsBinder.currentContentData!!)
    }
}
