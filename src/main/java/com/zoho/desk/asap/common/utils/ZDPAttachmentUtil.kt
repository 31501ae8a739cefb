/*
 * Turns portal attachments into list-row data, icons and content URLs, and downloads them into app
 * storage. getAttachmentsData wraps each attachment in a ZDPortalAttachmentData that carries its
 * list position and a type code from 1 to 6. That same code selects the URL path in
 * getAttachmentImgURL and the portal API call in downloadFile. bindAttachmentHolder and
 * bindAttachments then fill view items, matching each item by its key. Downloads go through
 * checkAndDownloadFile, which skips the network when the file handler already has the file, and
 * report back the attachment's position. downloadAll runs this for a whole list and hands off to
 * DownloadAllCoroutine once its dispatcher group is notified.
 */
package com.zoho.desk.asap.common.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The single shared instance keeps the context of the first getInstance caller, so deskFileHandler
 * and the toasts use that context for every later caller.
 */
class ZDPAttachmentUtil private constructor(internal var context: Context){
    private var deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()
    private var deskFileHandler: DeskFileHandler = DeskFileHandler(context)
    /**
     * Cleared at the start of each downloadAll and then filled with one handler path per requested
     * attachment, in list order; this instance is passed on to DownloadAllCoroutine.
     */
    val filesArray = arrayListOf<String>()
    /**
     * Type codes map to paths as 1 KB article locale, 2 community topic, 3 topic comment, 4 ticket
     * thread, 5 ticket comment and 6 ticket. Null data or any other code returns an empty string,
     * and bindAttachments treats that as having no remote image.
     */
    fun getAttachmentImgURL(attachmentData: ZDPortalAttachmentData?): String {
        val domain = "${ZohoDeskAPIImpl.getDomainFromResponse(context)}portal/api/"
        if (attachmentData == null) {
            return ""
        }
        val attach = attachmentData.attachment
        val attId = attachmentData.attachId
        val attId2 = attachmentData.attachId2
        val imgURL = when (attachmentData.type) {
            1 -> "${domain}kbArticles/$attId/locale/$attId2"
            2 -> "${domain}communityTopics/$attId"
            3 -> "${domain}communityTopics/$attId/comments/$attId2"
            4 -> "${domain}tickets/$attId/threads/$attId2"
            5 -> "${domain}tickets/$attId/comments/$attId2"
            6 -> "${domain}tickets/$attId"
            else -> return ""
        }
        // For type 4 with attId "T1", attId2 "H2" and attachment id "A3", this gives
        // "<domain>portal/api/tickets/T1/threads/H2/attachments/A3/content".
        return "${imgURL}/attachments/${attach.id}/content"
    }
    
    /**
     * Every entry shares id1, attId2 and attType, and only the position differs. Each pattern
     * entry is keyed by the attachment id and carries viewId unchanged. A null list gives an empty
     * result.
     */
    fun getAttachmentsData(mAttachmentsList: List<ASAPAttachment>?, id1: String, attId2: String?, attType: Int, isPublic: Boolean? = false, viewId: String? = null): ArrayList<ZPlatformContentPatternData> {
        // The position is read before the increment, so the first attachment gets 0 and the third
        // gets 2.
        var i = 0
        val attachmentsData = ArrayList<ZPlatformContentPatternData>()
        mAttachmentsList?.forEach { attachment ->
            val pos = i++
            val data = ZDPortalAttachmentData().apply {
                this.attachment = attachment
                this.attachId = id1
                this.attachId2 = attId2
                this.attachPos = pos
                this.type = attType
            }
            if (viewId == null) {
                // Result is not used
                deskCommonUtil.isImg(attachment.name)
            }
            val attachmentListData = ZDPAttachmentListData(data)
            attachmentsData.add(ZPlatformContentPatternData(attachment.id, attachmentListData, viewId))
        }
        return attachmentsData
    }

    /**
     * Fills the header of an attachment block; count is the number of attachments in it.
     */
    fun bindAttachmentHolder(items: ArrayList<ZPlatformViewData>, count: Int?) {
        items.forEach { viewData ->
            when (viewData.key) {
                "zpAttachmentIcon" -> {
                    viewData.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_attach))
                }

                "zpAttachmentTitle" -> {
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_attachments))
                }

                "zpAttachmentDownloadLabel" -> {
                    // The download-all label shows only when count is above 1 and setData returns
                    // non-null, and even then only if attachment download is enabled. For a count
                    // of 1 or null, or a null return, it is hidden.
                    var visibility: ZPlatformViewData? = null
                    if (count != null && count > 1) {
                        viewData.hide = !deskCommonUtil.isAttachmentDownloadEnabled()
                        visibility = viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_download_all))
                    }
                    if (visibility == null) {
                        viewData.hide = true
                    }
                }
            }
        }
    }

    /**
     * If the pattern data is not a ZDPAttachmentListData or has no attachment, the items come back
     * untouched. Each case lists keys from different layouts that receive the same value.
     */
    fun bindAttachments(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>, count: Int? = null): ArrayList<ZPlatformViewData> {
        val attachmentListData = data.data as? ZDPAttachmentListData
        val attachmentData = attachmentListData?.attachmentData
        val attachment = attachmentData?.attachment
        attachment?.let {
            items.forEach { viewData ->
                when (viewData.key) {
                    "zpAttachmentTitle", "attachmentName" -> {
                        viewData.setData(attachment.name)
                    }

                    "zpAttachmentSize", "attachmentSize" -> {
                        // size is converted to a Long before being formatted for display.
                        viewData.setData(DeskCommonUtil.readableFileSize(attachment.size.toLong()))
                    }

                    "zpAttachmentImage", "attachmentImage", "attachmentFileTypeImage" -> {
                        val imageUrl: String?
                        if (deskCommonUtil.isImg(it.name)) {
                            val attachmentIcon = getAttachmentResource(it.name)
                            val imgUrl = getAttachmentImgURL(attachmentData)
                            imageUrl = if (imgUrl.isNotEmpty()) {
                                imgUrl
                            } else null
                            viewData.setImageData(drawable = deskCommonUtil.getDrawable(context, attachmentIcon), imageUrl = imageUrl)
                        } else {
                            val attachmentIcon = getAttachmentResource(it.name)
                            viewData.setImageData(drawable = deskCommonUtil.getDrawable(context, attachmentIcon))
                        }
                    }

                    "zpAttachmentDownloadIcon", "zpdownloadicon" -> {
                        // For a given attachmentStatus, at most one of the download icon, tick and
                        // progress view is shown. The download icon also requires downloading to
                        // be enabled.
                        val shownDownloadIcon = DeskCommonUtil.getInstance().isAttachmentDownloadEnabled() && attachmentListData?.attachmentStatus == DownloadStatus.DOWNLOAD_NOT_STARTED
                        viewData.hide = !shownDownloadIcon
                        viewData.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_download))
                    }

                    "zpTickIcon" -> {
                        viewData.hide = !(attachmentListData?.attachmentStatus == DownloadStatus.DOWNLOADED)
                        viewData.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select))
                    }

                    "zpProgressView" -> {
                        viewData.hide = !(attachmentListData?.attachmentStatus == DownloadStatus.DOWNLOADING)
                    }

                    "zpCountHolder" -> {
                        viewData.hide = false
                    }

                    "zpCountLabel" -> {
                        // Only counts above 4 produce a label: a count of 7 gives "3+", and a
                        // count of 4 or less, or null, sets null.
                        val lastCount = if (count != null && count > 4) "${count - 4}+" else null
                        viewData.setData(lastCount)
                    }
                }
            }
        }
        return items
    }

    /**
     * Writes the attachment's ids, type, list position and its attachmentsData string under fixed
     * keys. A null data leaves the bundle unchanged.
     */
    fun checkAndAddToBundle(bundle: Bundle, data: ZDPortalAttachmentData?) {
        if (data != null) {
            bundle.putString("attachId", data.attachId)
            bundle.putString("attachId2", data.attachId2)
            bundle.putInt("attachType", data.type)
            bundle.putString("attachmentsList", data.attachmentsData)
            bundle.putInt("attachmentPos", data.attachPos)
        }
    }

    /**
     * Takes the text after the last dot and lowercases it: "Report.PDF" gives "pdf" and the pdf
     * icon. A name with no dot makes lastIndexOf return -1, so the whole name is matched. An empty
     * name or an unmatched extension gives the unknown-type icon.
     */
    fun getAttachmentResource(fileName: String): Int {
        var attachmentIcon = R.drawable.zdp_ic_attachment_type_unknown
        if(TextUtils.isEmpty(fileName)) {
            return attachmentIcon
        }
        when (fileName.substring(fileName.lastIndexOf('.')+ 1).lowercase()) {
            "png", "jpg", "ico", "img", "jpeg", "exif" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_jpg
            }
            "gif" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_gif
            }
            "bmp", "webp" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_bmp
            }
            "pdf" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_pdf
            }
            "doc", "docx" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_doc
            }
            "xlsx", "xls", "csv", "sxc", "ods" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_xls
            }
            "ppt", "pptx" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_ppt
            }
            "zip" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_rar
            }
            "avi" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_avi
            }
            "mp3", "aiff", "au", "wav", "wma", "aac", "amr", "m4v" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_mp3
            }
            "mp4", "mpg", "3gp", "wmv", "mov", "webm", "mkv", "mpeg" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_mp4
            }
            "html" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_html
            }
            "txt" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_txt
            }
            "xml", "c", "jsp", "php", "java" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_xml
            }
            "ai" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_ai
            }
            "dwg" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_dwg
            }
            "exe" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_exe
            }
            "psd" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_psd
            }
            "css" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_css
            }
            "json", "js" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_json
            }
            "rar", "raw" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_rar
            }
            "tif", "tiff" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_tif
            }
            "svg" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_svg
            }
            "sgml", "swf", "rtf" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_txt
            }
            "fla", "odp" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_fla
            }
            "aaf", "m4p" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_mp4
            }
            "ogg" -> {
                attachmentIcon = R.drawable.zdp_ic_attachment_type_mp3
            }
        }
        return attachmentIcon
    }

    /**
     * When deskFileHandler reports the file already present, onDownloaded receives the position at
     * once and no request is made.
     */
    fun checkAndDownloadFile(
        data: ZDPortalAttachmentData,
        shouldShowToast: Boolean = true,
        onFailure: (ZDPortalException) -> Unit = {},
        onDownloaded: (Int) -> Unit
    ) {
        val fileId: String = data.attachment.id
        val fileName: String = data.attachment.name
        val fileexist = deskFileHandler.isDownloaded(fileId, fileName)
        if (fileexist) {
            onDownloaded(data.attachPos)
        } else {
            // On failure the toast, if enabled, is shown before onFailure runs.
            downloadFile(
                data,
                { exception ->
                    if (shouldShowToast) {
                        showToastForDownload(exception)
                    }
                    onFailure(exception)
                },
                onDownloaded
            )
        }
    }

    /**
     * The callback saves the stream under the handler's file name and reports the position through
     * onDownloaded. Portal errors and write failures both go to onFailed.
     */
    fun downloadFile(
        data: ZDPortalAttachmentData,
        onFailed: (ZDPortalException) -> Unit = {},
        onDownloaded: (Int) -> Unit
    ) {
        val downloadAttachCallback: ZDPortalCallback.DownloadAttachmentCallback = object : ZDPortalCallback.DownloadAttachmentCallback {
            override fun onAttachmentDownloaded(`in`: InputStream?) {
                val fileName = deskFileHandler.fileName(data.attachment.id, data.attachment.name)
                // mkdir creates only this one folder, directly under the app's filesDir.
                val directory = File(deskFileHandler.context.filesDir, "zoho_desk_asap_attachments")
                if (!directory.exists()) {
                    directory.mkdir()
                }
                val file = File(directory, fileName)
                var outputStream: OutputStream? = null
                var saved = false
                // On a write failure the partial file is removed and the attachment is not reported as downloaded
                try {
                    file.createNewFile()
                    val buffer = ByteArray(4096)
                    URLConnection.guessContentTypeFromStream(`in`)
                    outputStream = FileOutputStream(file)
                    while (true) {
                        // A null stream makes the !! throw. The catch turns that into an unsaved
                        // file, which is then deleted and reported through onFailed.
                        val read = `in`!!.read(buffer)
                        if (read == -1) {
                            outputStream.flush()
                            break
                        }
                        outputStream.write(buffer, 0, read)
                    }
                    // Set only after the loop has reached end of stream and flushed, so any
                    // exception before this point leaves saved false.
                    saved = true
                } catch (e: Exception) {
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    try {
                        `in`?.close()
                    } catch (e: IOException) {
                    }
                    try {
                        outputStream?.close()
                    } catch (e: IOException) {
                    }
                }
                if (!saved) {
                    file.delete()
                    onFailed(ZDPortalException("The attachment could not be saved"))
                    return
                }
                onDownloaded(data.attachPos)
            }

            override fun onException(exception: ZDPortalException) {
                onFailed(exception)
            }
        }

        // The type code picks the API using the same codes as getAttachmentImgURL. Types 2 and 6
        // pass no second id. Any other code starts no request, so neither callback is ever called.
        when (data.type) {
            1 ->                 // KB Attachment
                ZDPortalKBAPI.downloadArticleAttachment(
                    downloadAttachCallback,
                    data.attachId, data.attachId2,
                    data.attachment.id, null
                )

            2 ->                 // Community Topic Attachment
                ZDPortalCommunityAPI.downloadTopicAttachment(
                    downloadAttachCallback,
                    data.attachId, data.attachment.id, null
                )

            3 ->                 // Community Comment Attachment
                ZDPortalCommunityAPI.downloadTopicCommentAttachment(
                    downloadAttachCallback,
                    data.attachId, data.attachId2,
                    data.attachment.id, null
                )

            4 ->                 // Ticket Thread Attachment
                ZDPortalTicketsAPI.downloadTicketThreadAttachment(
                    downloadAttachCallback,
                    data.attachId, data.attachId2,
                    data.attachment.id, null
                )

            5 ->                 // Ticket Comment Attachment
                ZDPortalTicketsAPI.downloadTicketCommentAttachment(
                    downloadAttachCallback,
                    data.attachId, data.attachId2,
                    data.attachment.id, null
                )

            6 ->                 // Ticket Attachment
                ZDPortalTicketsAPI.downloadTicketAttachment(
                    downloadAttachCallback,
                    data.attachId, data.attachment.id, null
                )

            else -> {
            }
        }
    }

    /**
     * Returns a path of the form JPEG_<timestamp>.jpg inside the handler's directory. Only that
     * directory is created, never the file itself. Two calls within the same second return the
     * same path.
     */
    fun createTempImage(): File {
        val timeStamp = SimpleDateFormat("yyyyMMd_HHmmss").format(Date())
        val imageFileName = "JPEG_"
        val storageDir = deskFileHandler.directoryPath()
        val file = File(deskFileHandler.directoryPath())
        if (!file.exists()) {
            File(deskFileHandler.directoryPath()).mkdir()
        }
        val image = File(
            storageDir,
            "$imageFileName$timeStamp.jpg"
        )
        return image
    }

    /**
     * Entries that are not ZDPAttachmentListData or that have no attachmentData are skipped. An
     * empty input serialises to "[]".
     */
    fun parseAttachmentsFromPatternData(data: ArrayList<ZPlatformContentPatternData>): String {
        val gson = Gson()
        val fileAttachments: ArrayList<ZDPortalAttachmentData> = arrayListOf()
        data.forEach {
            (it.data as? ZDPAttachmentListData)?.attachmentData?.let { attData ->
                fileAttachments.add(attData)
            }
        }
        val jsonData = gson.toJson(fileAttachments)
        return jsonData
    }

    /**
     * Each item enters the dispatcher group once and is downloaded with its own toast turned off.
     * The notify block then hands this instance, the target uri and onSuccess to
     * DownloadAllCoroutine on the IO dispatcher.
     */
    fun downloadAll(dataList: ArrayList<ZDPortalAttachmentData>, fileUri: Uri, onSuccess: () -> Unit, onFail:()->Unit) {
        val dispatcherGroup = ASAPDispatcherGroup()
        var shouldShowToast = true
        // Cleared first so the array lists only the attachments of the current call.
        filesArray.clear()
        dataList.forEach {
            filesArray.add(deskFileHandler.filePath(it.attachment.id, it.attachment.name))
            dispatcherGroup.enter()
            // The captured flag limits each downloadAll call to one failure toast and one onFail
            // call, however many items fail.
            checkAndDownloadFile(it, false, {exception ->
                if(shouldShowToast) {
                    showToastForDownload(exception)
                    shouldShowToast = false
                    onFail()
                }
            }, {
                // The group is left only from the downloaded callback. Files already present leave
                // it at once through checkAndDownloadFile.
                dispatcherGroup.leave()
            })
        }
        dispatcherGroup.notify {
            CoroutineScope(Dispatchers.IO).launch {
                DownloadAllCoroutine(this@ZDPAttachmentUtil, fileUri, onSuccess)
            }
        }
    }

    /**
     * Error code 101 shows the no-network message. A null exception or any other code shows the
     * general server error.
     */
    internal fun showToastForDownload(exception: ZDPortalException?) {
        val toastMessage = when (exception?.errorCode) {
            101 -> R.string.DeskPortal_errormsg_no_network_connection_toast
            else -> R.string.DeskPortal_Errormsg_server_error_general
        }
        Toast.makeText(context, deskCommonUtil.getString(context, toastMessage), Toast.LENGTH_SHORT).show()
    }

    companion object {
        private var INSTANCE: ZDPAttachmentUtil? = null
        const val DEFAULT_FILE_WRITER_TYPE = "document/*"
        val FILE_AUTHORITY = ".asap_provider"
        /**
         * The context is used only on the first call. Later calls return the existing instance and
         * ignore c.
         */
        fun getInstance(c: Context): ZDPAttachmentUtil {
            if (INSTANCE == null) {
                INSTANCE = ZDPAttachmentUtil(c)
            }
            return INSTANCE!!
        }
    }
}
