/*
 * Binds an attachment preview, showing the attachment image (or a placeholder drawable) or a
 * progress bar depending on whether a download is in progress. bindItems keeps the image item in
 * imageData so that updateProgress can later flip its visibility and push it back to the container
 * segment. retryAction sends a retry result to the parent, keyed by the attachment id.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AttachmentPreviewBinder2(c: Context) : AttachmentPreviewBaseBinder(c) {

    /**
     * Set only by bindItems when it meets the "attachmentImage" key, so updateProgress must not
     * run before that bind or the lateinit access throws.
     */
    private lateinit var imageData: ZPlatformViewData;

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) : ArrayList<ZPlatformViewData> {
        val attchmentData = data.data as ZDPortalAttachmentData
        items.forEach {
            when(it.key) {
                "attachmentImage" -> {
                    // Image and progress bar use opposite visibility, so only one of them shows at
                    // a time.
                    it.hide = isDownloading()
                    imageData = it;
                    val attachment = attchmentData.attachment
                    val placeHolder_res = attachmentUtil.getAttachmentResource(attachment.name)
                    // Only names that isImg accepts get a remote URL; any other attachment shows
                    // just the placeholder drawable.
                    val imgData = if(deskCommonUtil.isImg(attachment.name)) attachmentUtil.getAttachmentImgURL(attchmentData) else null
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, placeHolder_res), imageUrl = imgData);
                }

                "documentPreviewProgressBar" -> {
                    it.hide = !isDownloading();
                    setProgressView(it)
                }
            }
        }
        return items
    }

    override fun updateProgress(show: Boolean) {
        super.updateProgress(show)
        // The image hides while progress shows, keeping it the opposite of the progress bar.
        imageData.hide = show
        uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, imageData)
    }

    override fun retryAction() {
        super.retryAction()
        // Nothing is sent when the attachment, or its id, is null.
        attachmentData?.attachment?.id?.let {
            navHandler?.setParentResult(it, Bundle().apply {
                putBoolean("isRetry", true)
            })
        }
    }
}
