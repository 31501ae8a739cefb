/*
 * Runs a pager over a list of attachments passed in as JSON, with one page per attachment. Each
 * page gets its own JSON attachment under "previewAttachment" and an image or document screen
 * chosen by file name. The top bar title follows the selected page, and the download icon is
 * hidden while the selected position is pending. Tapping download opens a document writer under
 * the request key "zpDownload". Its result either copies an existing local file to the chosen Uri
 * or starts a download. Download outcomes go out through setResult keyed by attachment id, the
 * same key each page binder subscribes to, and pendingDownloadPositions is shared by every
 * download path.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.util.ZohoDeskUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class AttachmentPreviewHolder(c: Context) : ZDPortalDetailsBinder(c) {

    /**
     * Index into previewData of the visible page. onPageSelected writes it, and the download and
     * header code read it.
     */
    private var selectedPosition: Int = 0

    private var previewData: ArrayList<ZDPortalAttachmentData> = arrayListOf()

    private var titleView: ZPlatformViewData? = null

    /**
     * Positions whose download is running or failed while offline. updateDownloadIcon hides the
     * icon on those pages.
     */
    private val pendingDownloadPositions = arrayListOf<Int>()

    /**
     * When offline with no local copy, a first attempt marks the page pending and posts a failed
     * result. A retry skips the marking because the position is already pending. With a network or
     * a cached file, a retry first unmarks the page and then reopens the document writer.
     */
    private fun performDownload(isRetry: Boolean) {
        val attachmentData = previewData[selectedPosition]

        // Offline and not available locally: report the download as failed
        if (!ZohoDeskUtil.isConnectedToNetwork(getContext()) &&
            !getDeskFileHandler().fileExists(
                attachmentData.attachment.id!!, attachmentData.attachment.name!!
            )
        ) {
            if (!isRetry) {
                pendingDownloadPositions.add(selectedPosition)
                updateDownloadIcon()
            }

            // The exception is serialized with Gson under "errorData", and the page binder
            // deserializes it back into the same type to render the error state.
            val exception = ZDPortalException(101, "No Network connection")
            getNavHandler()?.setResult(
                attachmentData.attachment.id!!,
                Bundle().apply {
                    putString("attachmentStatus", "downloadFailed")
                    putString(
                        "errorData",
                        getGson().toJson(
                            exception
                        )
                    )
                }
            )
            return
        }
        if (isRetry) {
            pendingDownloadPositions.remove(attachmentData.attachPos)
            updateDownloadIcon()
        }
        val attachment: ASAPAttachment = attachmentData.attachment
        // The writer gets the file name and its type. Its outcome returns to onResultData under
        // the request key "zpDownload".
        getNavHandler()?.startNavigation(
            ZPlatformNavigationData()
                .setRequestKey(
                    "zpDownload"
                )
                .setNavigationKey("startDocumentWriter")
                .passOn()
                .add()
                .setDocumentWriterData(
                    attachment.name,
                    getDeskCommonUtil().getAttachmentType(attachment.name)
                )
                .build()
        )
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "zpDownload") {
            performDownload(false)
        }
    }

    private var downloadIconView: ZPlatformViewData? = null

    /**
     * The title and download icon views are kept so later page changes and download states can
     * update them. The icon is hidden entirely when attachment download is disabled.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        for (item: ZPlatformViewData in items) {
            when (item.key) {
                "zpscreentitle" -> {
                    titleView = item
                }
                "zpdownloadicon" -> {
                    item.setHide(!DeskCommonUtil.getInstance().isAttachmentDownloadEnabled())
                    item.setImageData(
                        null, ContextCompat.getDrawable(getContext(), R.drawable.zdp_ic_action_download),
                        null, null
                    )
                    downloadIconView = item
                }
                "zpback" -> {
                    item.setImageData(
                        null, ContextCompat.getDrawable(getContext(), R.drawable.zdp_ic_arrow_back),
                        null, null
                    )
                }
            }
        }
        return items
    }

    /**
     * For example, with pending [2] and selected page 2 the icon is hidden, and on page 0 it
     * shows. When downloads are disabled nothing is updated, so the icon stays hidden.
     */
    private fun updateDownloadIcon() {
        downloadIconView?.let {
            if (DeskCommonUtil.getInstance().isAttachmentDownloadEnabled()) {
                it.setHide(pendingDownloadPositions.size != 0 && pendingDownloadPositions.contains(selectedPosition))
                getUiHandler()?.updateSegmentItemUI(ZPSegmentType.topNavigationBar, it)
            }
        }
    }

    /**
     * A failure posts "downloadFailed" but leaves the position pending, so the icon stays hidden
     * on that page until a retry succeeds. Success unmarks the position, posts "downloaded" and,
     * when a Uri was chosen, copies the cached file there.
     */
    private fun downloadAttachment(
        attachmentData: ZDPortalAttachmentData,
        uri: Uri?,
        isRetry: Boolean
    ) {
        if (!isRetry) {
            pendingDownloadPositions.add(attachmentData.attachPos)
            updateDownloadIcon()
        }
        getAttachmentUtil().downloadFile(attachmentData,
            { exception: ZDPortalException ->
                getNavHandler()?.setResult(
                    attachmentData.attachment.id!!,
                    Bundle().apply {
                        putString("attachmentStatus", "downloadFailed")
                        putString(
                            "errorData",
                            getGson().toJson(
                                exception
                            )
                        )
                    }
                )
            },
            {
                // Removal goes by attachPos, the same key additions use.
                pendingDownloadPositions.remove(attachmentData.attachPos)
                updateDownloadIcon()
                getNavHandler()?.setResult(
                    attachmentData.attachment.id!!,
                    Bundle().apply {
                        putString("attachmentStatus", "downloaded")
                    }
                )

                // Copy the downloaded file to the location chosen by the user
                uri?.let { d ->
                    getDeskFileHandler().copyToFile(
                        d,
                        getDeskFileHandler().getFilePath(
                            attachmentData.attachment.id!!,
                            attachmentData.attachment.name
                        )
                    )
                }
            }
        )
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        // The header content's data, which is the selected position, is handed to the controllers
        // item.
        items.firstOrNull { it.key == "attachmentPreviewControllers" }?.setData(
            null, null, data.data
        )
        return items
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        onHeaderSuccess(
            ZPlatformContentPatternData(
                "selectedAttachment", selectedPosition
            )
        )
    }

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData>? {
        // The index is unused. For example, a name judged an image by isImg opens
        // "asapImagePreviewScreen", and "report.pdf" opens the document screen.
        return previewData.mapIndexed { _, it ->
            ZPlatformPageContentPatternData(
                it.attachment.id!!,
                if (getDeskCommonUtil().isImg(it.attachment.name)) "asapImagePreviewScreen" else "asapDocumentPreviewScreen"
            ).apply {
                setData(
                    Bundle().apply {
                        putString("previewAttachment", Gson().toJson(it))
                    }
                )
            }
        } as ArrayList
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        bundle?.let {
            // Bundle.getInt yields 0 when the key is missing, so the first page is selected by
            // default.
            selectedPosition = it.getInt("selectedAttachment")
        }
        bundle?.let { b ->
            b.getString("attachmentPreviewData")?.let {
                // Without this key previewData stays empty.
                previewData = Gson().fromJson(it, object : TypeToken<ArrayList<ZDPortalAttachmentData>>() {}.type)
            }
        }
        getUiHandler()?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        getUiHandler()?.renderSegmentUI(ZPSegmentType.container)

        onSuccess()
    }

    /**
     * The title shows the new page's file name, and the icon visibility is recomputed for the new
     * position.
     */
    override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
        super.onPageSelected(recordId, fieldName, position)
        selectedPosition = position
        val fileName = previewData[selectedPosition].attachment.name
        titleView?.let {
            it.setData(fileName, null, null)?.let { data ->
                getUiHandler()?.updateSegmentItemUI(
                    ZPSegmentType.topNavigationBar,
                    data,
                )
            }
        }
        updateDownloadIcon()
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        // This branch handles the document writer's result; its intent data is the destination the
        // user chose.
        if (requestKey == "zpDownload") {
            // Result of the document writer: the target location for the download
            val intent = bundle?.get("ZPlatformResultIntent") as Intent?
            if (intent != null) {
                val uri: Uri? = intent.data
                val attachmentData = previewData[selectedPosition]
                // A file already on disk is copied straight to the destination without posting any
                // status. Otherwise "downloading" is posted first, so the page shows progress
                // before the download starts.
                if (getDeskFileHandler().fileExists(
                        attachmentData.attachment.id!!, attachmentData.attachment.name!!
                    )
                ) {
                    uri?.let { d ->
                        getDeskFileHandler().copyToFile(
                            d,
                            getDeskFileHandler().getFilePath(
                                attachmentData.attachment.id!!,
                                attachmentData.attachment.name
                            )
                        )
                    }
                } else {
                    getNavHandler()?.setResult(
                        attachmentData.attachment.id!!,
                        Bundle().apply {
                            putString("attachmentStatus", "downloading")
                        }
                    )
                    downloadAttachment(attachmentData, uri, false)
                }
            }
        }

        // Results keyed by an attachment id start downloads. A retry from the preview downloads
        // directly. Any other retry goes through performDownload, which rechecks the network and
        // reopens the writer. A result without the retry flag starts a fresh download with no
        // destination.
        previewData.firstOrNull { it.attachment.id == requestKey }
            ?.let { attachmentData ->
                if (bundle?.getBoolean("isRetry") == true) {
                    if (bundle.getBoolean("isPreviewAction"))
                        downloadAttachment(attachmentData, null, true)
                    else
                        performDownload(true)
                } else
                    downloadAttachment(attachmentData, null, false)
            }
    }
}
