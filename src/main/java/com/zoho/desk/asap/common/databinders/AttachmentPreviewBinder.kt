/*
 * Drives the attachment preview screen. bindItems shows a file-type icon, shows either the preview
 * button or a progress bar depending on `downloading`, and shows a "view" action only when
 * attachment download is enabled. On a preview click, a file that is already on disk opens the
 * document viewer at once with a FileProvider Uri and type. Otherwise the binder shows progress
 * and asks the parent, through setParentResult keyed by the attachment id, to download the file.
 * previewActionPending ties that click to the later onDownloadStatus("downloaded") call, which
 * then opens the viewer.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import java.io.File

class AttachmentPreviewBinder(context: Context) : AttachmentPreviewBaseBinder(context) {

    /**
     * Captured in bindItems from the "documentPreviewButton" item, so updateProgress called before
     * that binding throws UninitializedPropertyAccessException.
     */
    private lateinit var buttonData: ZPlatformViewData

    /**
     * Set on a preview click and cleared once the viewer is opened. Only while it is true does a
     * "downloaded" status open the viewer, and retryAction forwards it to the parent.
     */
    private var previewActionPending = false

    override fun onDownloadStatus(msg: String?) {
        // Any other status message is ignored and leaves the preview pending.
        if (previewActionPending && msg == "downloaded") {
            previewActionPending = false
            getDocumentPreviewData()?.let {
                navHandler?.startNavigation(ZPlatformNavigationData.invoke()
                    .setNavigationKey("startDocumentViewer").passOn()
                    .setDocumentPreviewData(it.first, it.second).build())
            }
        }
    }

    override fun updateProgress(showProgress: Boolean) {
        super.updateProgress(showProgress)
        // Progressbar is shown instead
        buttonData.setHide(showProgress)
        // Pushes the changed button item to the UI so its hide state takes effect without a full
        // rebind.
        uiHandler?.updateSegmentItemUI(ZPSegmentType.container, buttonData)
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "attachmentFileTypeImage" -> {
                    // The icon comes from the attachment name through attachmentUtil; with no
                    // attachment the image is set to a null drawable.
                    val attachmentResource =
                        attachmentData?.attachment?.let { attResource ->
                            deskCommonUtil.getDrawable(
                                context,
                                attachmentUtil.getAttachmentResource(attResource.name)
                            )
                        }
                    it.setImageData(null, attachmentResource)
                }

                "documentPreviewButton" -> {
                    // The button and the progress bar always take opposite visibility from
                    // `downloading`.
                    it.setHide(downloading)
                    buttonData = it
                }

                "documentPreviewProgressBar" -> {
                    it.setHide(!downloading)
                    it.let { data ->
                        progressView = data
                    }
                }

                "documentActionView" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_view))
                    // The view action is hidden whenever attachment download is disabled.
                    it.setHide(!DeskCommonUtil.getInstance().isAttachmentDownloadEnabled())

                }
            }
        }
        return items
    }


    /**
     * Builds filesDir/zoho_desk_asap_attachments/<id>_<name> and wraps it in a content Uri under
     * the authority FILE_AUTHORITY plus the package name. The MIME type is derived from the name.
     * For example, id "12" and name "a.pdf" give the file .../zoho_desk_asap_attachments/12_a.pdf.
     * It returns null when there is no attachment.
     */
    private fun getDocumentPreviewData() : Pair<Uri, String>? {
        val attachment = attachmentData?.attachment ?: return null
        val authority = ZDPAttachmentUtil.FILE_AUTHORITY + context.packageName
        val path =
            context.filesDir.toString() + File.separator + "zoho_desk_asap_attachments" + File.separator + attachment.id + "_" + attachment.name
        val uri =  FileProvider.getUriForFile(context, authority, File(path))
        val type = deskCommonUtil.getAttachmentType(attachment.name)
        return Pair(uri, type)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Preview clicks do nothing beyond the super call when attachment download is disabled.
        if(actionKey == "documentPreviewClick" && DeskCommonUtil.getInstance().isAttachmentDownloadEnabled()) {
            previewActionPending = true
            attachmentData?.attachment?.let {
                // If the file already exists, the flag is cleared and the viewer opens
                // immediately.
                if (this@AttachmentPreviewBinder.deskFileHandler.isDownloaded(
                        it.id,
                        it.name
                    )
                ) {
                    previewActionPending = false
                    getDocumentPreviewData()?.let {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .setNavigationKey("startDocumentViewer")
                                .setDocumentPreviewData(it.first, it.second).build()
                        )
                    }
                } else {
                    // Otherwise progress is shown and the parent is asked to download it with an
                    // empty Bundle. The flag stays true so onDownloadStatus can open the viewer
                    // later.
                    attachmentData?.let { attachmentUIData ->
                        updateProgress(true)
                        navHandler?.setParentResult(attachmentUIData.attachment.id, Bundle())
                    }
                }
            }
        }
    }

    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl?, String?) -> Unit) {
        // Hands the URL straight to Glide with no extra headers and never reports an error.
        onCompletion(GlideUrl(photoUrl), null)
    }

    override fun retryAction() {
        super.retryAction()
        // A retry of a pending preview marks the binder as downloading again, so the next bind
        // shows the progress bar.
        if (previewActionPending)
            downloading = true

        // The retry request tells the parent both that it is a retry and whether a preview is
        // waiting on it.
        attachmentData?.attachment?.id?.let { id ->
            navHandler?.setParentResult(id, Bundle().apply {
                putBoolean("isRetry", true)
                putBoolean("isPreviewAction", previewActionPending)
            })
        }
    }
}
