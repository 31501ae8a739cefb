/*
 * Lists images from the device's external media store, newest first, and lets the user pick them
 * as attachments. initialize queries the store once on a background coroutine, filling
 * currentListData and marking images already in the shared selectedAttachments list; later calls
 * reuse the cached rows. doPerform adds a tapped, unselected image to selectedAttachments and
 * reports each tap through onSelectionChanged, while removeSelection clears the selected flag and
 * removes the attachment. Rows bind the local content Uri directly, and downloadImage forwards
 * only http(s) URLs to the base loader.
 */
package com.zoho.desk.asap.common.databinders

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.Attachment
import com.zoho.desk.asap.common.utils.RecentImage
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.bumptech.glide.load.model.GlideUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

internal class RecentImagesBinder(
    c: Context,
    private val selectedAttachments: ArrayList<Attachment>,
    private val onSelectionChanged: (Bundle) -> Unit
) : ZDPortalListBinder(c) {

    /**
     * From Android Q the images URI for the external volume is built explicitly; earlier versions
     * use the fixed EXTERNAL_CONTENT_URI constant.
     */
    private val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getContentUri(
            MediaStore.VOLUME_EXTERNAL
        )
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    private val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID)
    /**
     * Orders rows by capture time, most recent first.
     */
    private val sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC "

    override fun downloadImage(
        photoUrl: String,
        onCompletion: (GlideUrl?, String?) -> Unit
    ) {
        if (photoUrl.startsWith("http", true)) {
            super.downloadImage(photoUrl, onCompletion)
        } else {
            onCompletion.invoke(null, photoUrl)
        }
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // An empty lambda is passed so the base class cannot report success before the images are
        // loaded; onSuccess is invoked below once the list is ready.
        super.initialize(bundle, {}, onFail, listUIHandler, navigationHandler)
        // The store is queried only while the list is empty; once it is filled, later calls reuse
        // the cached rows.
        if(currentListData.isNotEmpty()){
            onSuccess.invoke()
        } else {
            CoroutineScope(Dispatchers.IO + Job()).launch {
                val cResolver: ContentResolver? = context.contentResolver
                // If the resolver or the query returns null, no rows are added, but success is
                // still reported below.
                cResolver?.query(contentUri, projection, null, null, sortOrder)?.use { cursor ->
                    val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                    val nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    val sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        // This local name shadows the contentUri field. Each row gets its own Uri
                        // built from EXTERNAL_CONTENT_URI and the row's _ID, so id 42 gives that
                        // URI with /42 appended.
                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        // A new random id is made for every row, so ids differ from one load to
                        // the next; it is used only when the image is not already selected.
                        val attachmentId = UUID.randomUUID().toString()
                        val attachment = Attachment(
                            size = cursor.getLong(sizeColumn),
                            title = cursor.getString(nameColumn),
                            id = attachmentId,
                            uri = contentUri
                        )

                        // An image already in selectedAttachments is matched by Uri path and keeps
                        // that attachment object and its id, so removeSelection can later find its
                        // row by attachment.id.
                        val data = selectedAttachments.find { it.uri?.path == contentUri.path }?.let {
                            ZPlatformContentPatternData(uniqueId = it.id, data = RecentImage(it, true))
                        } ?: ZPlatformContentPatternData(uniqueId = attachmentId, data = RecentImage(attachment, false))
                        currentListData.add(data)
                    }
                }
                // The callback is moved to the main thread only after the whole cursor has been
                // read.
                withContext(Dispatchers.Main) {
                    onSuccess.invoke()
                }
            }
        }

    }

    /**
     * Deselects the given attachment and resets the upload state of its list item.
     */
    fun removeSelection(attachment: Attachment) {
        // If no row has this id, the only effect is the removal from selectedAttachments.
        currentListData.find { it.uniqueId == attachment.id }?.let { attachmentItem ->
            (attachmentItem.data as RecentImage?)?.let {
                it.attachment.apply {
                    isUploaded = false
                    isUploadFailed = false
                    responseId = ""
                    progress = 0f
                }
                it.selected = false
            }
            uiHandler?.updateData(attachmentItem)
        }
        // Removal goes through Attachment equality; an image selected in doPerform is the same
        // object in both the row and the shared list.
        selectedAttachments.remove(attachment)
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        query: String?,
        isCurrentTab: Boolean
    ) {
        // Hands back the live list filled by initialize rather than a copy.
        onListSuccess.invoke(currentListData)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Only taps on the image view are handled here, and only after the base handling has run.
        if (actionKey == "zpAssetImage") {
            val uniqueId = data?.uniqueId ?: return
            val attachmentItem = currentListData.find { it.uniqueId == uniqueId } ?: return
            val data = (attachmentItem.data as RecentImage?) ?: return
            val intentData = Bundle()
            val attachment = data.attachment
            // For an image that is already selected, only the RemoveRecentImage key is sent:
            // selected stays true and selectedAttachments is unchanged, which removeSelection
            // takes care of. An unselected image is marked and added before AddRecentImage is
            // sent.
            val key = if (data.selected) {
                "RemoveRecentImage"
            } else {
                data.selected = true
                selectedAttachments.add(attachment)
                "AddRecentImage"
            }
            // The bundle carries the attachment under the key that names the change.
            intentData.putParcelable(key, attachment)
            uiHandler?.updateData(attachmentItem)
            onSelectionChanged.invoke(intentData)
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        with(data.data as RecentImage) {
            list.forEach {
                when (it.key) {
                    "zpAssetImage" -> {
                        it.setImageData(null, null, null, attachment.uri)
                    }

                    "selectionIcon" -> {
                        it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_selection_icon), null, null)
                        // The tick icon is shown only for selected images.
                        it.hide = !selected
                    }
                }
            }
        }
        return list
    }

}
