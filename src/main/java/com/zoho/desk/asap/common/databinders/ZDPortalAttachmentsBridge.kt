/*
 * Drives a list screen of attachments. It builds the rows once from the constructor's attachment
 * list, opens a preview screen when a row is tapped, and runs a save-to-document flow for
 * downloads. The rows live in the inherited currentListData, and selectedAttachment is shared
 * state. doPerform sets selectedAttachment, and getBundle and onResultData read it later. For this
 * reason a download request must be made through doPerform before its result reaches onResultData.
 * Download status changes are pushed to the matching row through updateDownloadProgress.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.common.utils.DownloadStatus
import com.zoho.desk.asap.common.utils.ZDPAttachmentListData
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ZDPortalAttachmentsBridge(
    c: Context,
    var attachmentsList: List<ASAPAttachment>?,
    var id1: String,
    var id2: String?,
    var attachType: Int,
    var onNoAttachments: () -> Unit,
) : ZDPortalListBinder(c) {

    /**
     * Holds the attachment of the most recently acted-on row. Every doPerform call overwrites it,
     * so a result that arrives after another tap is applied to the newer row.
     */
    private var selectedAttachment: ZDPortalAttachmentData? = null

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported straight away with no loading step, because the rows come from
        // attachmentsList, which is already held rather than fetched.
        onSuccess()
        this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    private fun updateDownloadProgress(status: DownloadStatus, id: String) {
        // Matches the row by uniqueId against the attachment id. If no row matches, nothing
        // changes. The cast requires each row's data to be a ZDPAttachmentListData.
        currentListData.find {
            it.uniqueId == id
        }?.let {
            (it.data as ZDPAttachmentListData).attachmentStatus = status
            uiHandler?.updateData(it)
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> = attachmentUtil.bindAttachments(data, items, attachmentsList?.size ?: 0)

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The data must be a ZPlatformContentPatternData wrapping a ZDPAttachmentListData,
        // otherwise these casts throw before any action runs.
        selectedAttachment =
            ((data as ZPlatformContentPatternData).data as ZDPAttachmentListData).attachmentData
        when (actionKey) {
            "onAttachmentClick" -> {
                // The preview screen gets the bundle that getBundle builds for this same action
                // key.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("asapAttachmentPreviewBaseScreen")
                        .passData(getBundle(actionKey))
                        .build()
                )
            }

            "zpAttachmentDownload" -> {
                selectedAttachment?.let { selected ->
                    selected.attachment?.let { attachment ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke().setRequestKey(actionKey)
                                .setNavigationKey("startDocumentWriter")
                                .setDocumentWriterData(
                                    attachment.name,
                                    deskCommonUtil.getAttachmentType(attachment.name)
                                        ?: "document/*"
                                )
                                .build()
                        )
                    }
                }
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        if (actionKey == "onAttachmentClick") {
            // Serialises every current row, not just the tapped one, and adds the tapped row's
            // attachPos as the starting index.
            bundle.putString(
                "attachmentPreviewData",
                attachmentUtil.parseAttachmentsFromPatternData(currentListData)
            )
            selectedAttachment?.let { data ->
                bundle.putInt("selectedAttachment", data.attachPos)
            }
        }
        return bundle
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        key: String?,
        forceReload: Boolean
    ) {
        // Rows are built only while the list is empty, so key and forceReload have no effect once
        // rows exist. An attachment list that yields no rows is rebuilt on each call.
        if (currentListData.isEmpty()) {
            currentListData = attachmentUtil.getAttachmentsData(
                attachmentsList,
                id1,
                id2,
                attachType,
                true
            )
        }
        onListSuccess(currentListData)
    }

    fun markAsDownloaded() {
        // Sets every row to DOWNLOADED whatever its prior status, calling refresh once per row.
        currentListData.forEach { item ->
            (item.data as ZDPAttachmentListData).attachmentStatus = DownloadStatus.DOWNLOADED
            uiHandler?.refresh()
        }
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        // Acts only when the result bundle carries an Intent under "ZPlatformResultIntent". The
        // row shows DOWNLOADING first, and a failed download resets it to DOWNLOAD_NOT_STARTED.
        if (requestKey == "zpAttachmentDownload") {
            (bundle?.get("ZPlatformResultIntent") as Intent?)?.let { intent ->
                selectedAttachment?.let { data ->
                    updateDownloadProgress(DownloadStatus.DOWNLOADING, data.attachment.id)
                    attachmentUtil.checkAndDownloadFile(data, onFailure = {
                        updateDownloadProgress(DownloadStatus.DOWNLOAD_NOT_STARTED, data.attachment.id)
                    }) {
                        // On success the row becomes DOWNLOADED. If the intent has a URI, the file
                        // from createFile for this attachment's id and name is saved to it.
                        updateDownloadProgress(DownloadStatus.DOWNLOADED, data.attachment.id)
                        intent.data?.let { uri ->
                            deskFileHandler.saveFile(uri, deskFileHandler.createFile(data.attachment.id, data.attachment.name))
                        }
                    }
                }
            }
        }
    }
}
