/*
 * Runs an attachment list screen. It starts from the "existingAttachments" passed in at launch and
 * adds items from the camera, from photo or file pickers, and from a recent-images strip. Every
 * row lives in uploadedAttachments, keyed by attachment id. That map supplies the list data, the
 * count in the title and the 50-item limit. Adds and removals go back to the caller as
 * "ResultAttachments" results. Upload status comes back under "uploadAttachmentStatus" and updates
 * stored rows and progress views. The recent-images strip appears only after storage permission is
 * granted.
 */
package com.zoho.desk.asap.common.databinders

import android.Manifest
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.Attachment
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.util.UUID

/**
 * List binder whose rows are ZPlatformContentPatternData items wrapping an Attachment; the pattern
 * key picks either the normal upload row or the error row.
 */
class AttachmentListBinder(c: Context) : ZDPortalListBinder(c) {

    /**
     * Title view captured in bindTopNavigation; until it is set, refreshTitle does nothing.
     */
    private var titleData: ZPlatformViewData? = null

    /**
     * Three states: null means not yet checked, so initialize asks; true after a grant; false
     * after a refusal.
     */
    private var storagePermissionGranted: Boolean? = null
    /**
     * Bottom-bar strip view, kept so showRecentImages can reveal it if permission arrives after
     * binding.
     */
    private var recentImagesData: ZPlatformViewData? = null
    /**
     * Created only in showRecentImages, so it stays null while storage permission is missing.
     */
    private var recentImagesBinder: RecentImagesBinder? = null
    /**
     * Last "currentModule" value from an upload status; the value "No Network connection" turns on
     * the retry icon and the no-internet message.
     */
    private var currentModule: String? = null
    /**
     * Temp file created when the camera action starts; it is read back when the "Camera" result
     * arrives.
     */
    private var currentImage: File? = null
    /**
     * Attachments from the launch bundle; this same list is handed to RecentImagesBinder.
     */
    private var attachments = ArrayList<Attachment>()
    /**
     * Insertion-ordered, so list rows keep the order they were added; its size is the count in the
     * title and is checked against the 50 limit.
     */
    private val uploadedAttachments = LinkedHashMap<String, ZPlatformContentPatternData>()
    /**
     * From API 33 (TIRAMISU) the image-media permission is requested; older releases ask for
     * external storage read.
     */
    private val storagePermissions = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    }else{
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    val allowedUrlPrefix = "http"
    /**
     * Row progress views keyed by attachment id, filled in bindListItem so progress-only status
     * updates can reach the row.
     */
    private val progressViews = HashMap<String, ZPlatformViewData>()

    companion object{
        // Builds an Attachment from a picked URI. A "file" URI is read from disk; any other URI
        // goes through a content-resolver query for display name and size. Returns null for a null
        // URI, a missing file, a null cursor or any exception.
        fun getAttachmentFromUri(context: Context, uri: Uri?): Attachment? {
            uri?.let {
                if(it.scheme == "file"){
                    val file = File(it.path ?: return null)
                    if(file.exists()){
                        val fileSize = file.length()
                        val fileName = file.name
                        // Both flags come from the size, so an oversized file is shown with the
                        // error pattern.
                        return Attachment(it.path!!,fileSize,fileName, null, null, isFileSizeExceeded = isSizeExceeded(fileSize), isUploadFailed = isSizeExceeded(fileSize))
                    }
                    return null
                }else{
                    val attachment = Attachment()
                    val projection =
                        arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)

                    var cursor: Cursor? = null

                    try {
                        cursor = context.contentResolver.query(uri, projection, null, null, null)
                        if (cursor != null) {
                            val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                            val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            // If the row or a column is missing, the reads below throw and are
                            // caught, and no attachment is returned.
                            cursor.moveToFirst()
                            attachment.uri = uri
                            attachment.size = cursor.getLong(sizeIndex)
                            attachment.name = cursor.getString(nameIndex)
                            attachment.isFileSizeExceeded = isSizeExceeded(attachment.size)
                            attachment.isUploadFailed = isSizeExceeded(attachment.size)
                            // A random id, because this id becomes the key in uploadedAttachments
                            // and the row's unique id.
                            attachment.id = java.util.UUID.randomUUID().toString()
                        } else {
                            return null
                        }
                    } catch (e: Exception) {
                        return null
                    } finally {
                        // Runs on every path, including the early returns, so the cursor is always
                        // closed.
                        cursor?.close()
                    }
                    return  attachment
                }

            }
            return null
        }
        private fun toContentData(attachment: Attachment) : ZPlatformContentPatternData {
            // Failed attachments, oversized ones included, get the error row; all others get the
            // upload row with progress.
            return ZPlatformContentPatternData(attachment.id, attachment, if (attachment.isUploadFailed) "zpErrorAttachmentPattern" else "zpUpLoadAttachmentPattern")
        }
        // Files larger than 20,000,000 bytes are not uploaded
        private fun isSizeExceeded(size: Long) =
            size > 20000000L
    }

    /**
     * Fills the maximum-attachment info text and the info icon by key; items with other keys are
     * returned untouched.
     */
    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach {
            when(it.key){
                "zpMaxAttachmentInfoLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_maximum_attachment_limit))
                }
                "zpInfoIcon" ->{
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_info))
                }
            }
        }
        return items
    }

    /**
     * Sets the Done label and keeps the title view so refreshTitle can later rewrite the count.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.forEach {
            when(it.key){
                "zpDoneLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_done))
                }
                "zpscreentitle" ->{
                    titleData = it
                    // No UI push here because the item is being returned for binding; later
                    // changes pass true.
                    refreshTitle(false)
                }
            }
        }
        return items
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        setScreenTitle(deskCommonUtil.getString(context, R.string.DeskPortal_Label_attachments))
        // Seeds the list only on a fresh start; the bundle must then carry "existingAttachments",
        // or the non-null assertion throws.
        if(uiHandler?.getSavedInstanceState() == null){
            @Suppress("DEPRECATION")
            attachments = bundle?.getParcelableArrayList("existingAttachments")!!
            attachments.forEach {
                // Each existing attachment is keyed by its id, so later status results with the
                // same id replace the entry.
                uploadedAttachments[it.id] = toContentData(it)
            }
        }
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader)
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)

        // Asks only while the state is still unknown; the answer arrives in
        // onCheckPermissionsResult.
        if(storagePermissionGranted == null){
            listUIHandler.checkPermissions(storagePermissions)
        }
        // Subscribes so upload progress and status come back through onResultData.
        navHandler?.subscribeForResult("uploadAttachmentStatus")
        onSuccess()
    }

    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(items)
        items.forEach {
            when (it.key) {
                "zpAssertCollectionView" -> {
                    // The strip is shown and bound here only if the binder already exists and
                    // permission is true; otherwise it stays as laid out.
                    recentImagesBinder?.let { binder ->
                        if(storagePermissionGranted == true){
                            it.setHide(false)
                            it.setListDataBridge(binder)
                        }
                    }
                    // Stored in every case, so showRecentImages can attach the binder later.
                    recentImagesData = it
                }
                "zpAssertActionsCollectionView" -> {
                    // The action binder gets a lambda that makes a temp file and returns a
                    // FileProvider content URI for it; the file is kept in currentImage for the
                    // "Camera" result.
                    it.setListDataBridge(AttachmentActionsBinder(context){
                        currentImage = attachmentUtil.createTempImage()
                        FileProvider.getUriForFile(context, ZDPAttachmentUtil.FILE_AUTHORITY + context.packageName, currentImage!!)
                    })
                }
            }
        }
        return items
    }

    /**
     * Marks permission granted and builds the recent-images binder over the shared attachments
     * list. Its callback turns "AddRecentImage" into an add and "RemoveRecentImage" into a
     * removal.
     */
    private fun showRecentImages(){
        storagePermissionGranted = true
        recentImagesBinder = RecentImagesBinder(context,attachments){
            val result = it
            (result.getParcelable<Attachment>("AddRecentImage"))?.let { image ->
                image.isFileSizeExceeded = isSizeExceeded(image.size)
                image.isUploadFailed = image.isFileSizeExceeded
                addAttachments(arrayListOf(toContentData(image)))
            }
            // Removal finds the stored row by id; ids that are not in the map are ignored.
            result.getParcelable<Attachment>("RemoveRecentImage")?.let {attachment ->
                uploadedAttachments[attachment.id]?.let { data ->
                    removeAttachment(data.data as Attachment)
                }
            }
        }
        // If the bottom bar is not bound yet, recentImagesData is null; bindBottomNavigation then
        // attaches the binder, since permission is now true.
        recentImagesBinder?.let {
            recentImagesData?.apply {
                setHide(false)
                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar,setListDataBridge(it))
            }
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey){
            "deleteAttachment" -> {
                (data as ZPlatformContentPatternData?)?.let {
                    val attachment = it.data as Attachment
                    // Failed rows are removed at once without a result to the caller. Others open
                    // a confirmation dialog, whose answer returns as the "deleteAttachment"
                    // result.
                    if(attachment.isUploadFailed){
                        removeAttachmentData(it)
                    }else{
                        val bundle = getBundle("deleteAttachment")
                        bundle.putParcelable("removedAttachment",attachment)
                        navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(
                            "deleteAttachment"
                        ).add().passOn().setNavigationKey("asapAlertDialogScreen").passData(bundle).build())
                    }
                }
            }
            "zpRetry" ->{
                (data as ZPlatformContentPatternData).let {
                    // Retry switches back to the upload pattern and clears the failure flag before
                    // sending the row through the update path.
                    it.setPatternKey("zpUpLoadAttachmentPattern")
                    (it.data as Attachment).isUploadFailed = false
                    // The update path refreshes the row in place and reports this attachment again
                    // under "AddAttachment".
                    addAttachments(arrayListOf(it),true)
                }
            }
            "zpDone" -> {
                navHandler?.onBackPressed()
            }
        }
    }

    /**
     * Removes the attachment from the recent-images selection, the visible list, the map and the
     * shared list, then refreshes the title count.
     */
    fun removeAttachmentData(data: ZPlatformContentPatternData) {
        val attachment = data.data as Attachment
        recentImagesBinder?.removeSelection(attachment)
        uiHandler?.removeData(data)
        uploadedAttachments.remove(data.uniqueId)
        attachments.remove(attachment)
        refreshTitle(true)
    }

    /**
     * A fresh row is built from the attachment's id for removal, and the removal is then reported
     * to the caller as "RemoveAttachment".
     */
    fun removeAttachment(attachment: Attachment) {
        removeAttachmentData(ZPlatformContentPatternData(attachment.id, attachment))
        val bundle = Bundle()
        bundle.putParcelable("RemoveAttachment",attachment)
        navHandler?.setResult("ResultAttachments",bundle)
    }

    /**
     * New items (isUpdate false) are inserted, counted against the limit and reported. With
     * isUpdate true, rows are refreshed in place and only the first item is reported.
     */
    private fun addAttachments(
        list: ArrayList<ZPlatformContentPatternData>,
        isUpdate: Boolean = false
    ) {
        val bundle = Bundle()
        val addedAttachments = arrayListOf<Attachment>()
        if(!isUpdate){
            for (data in list) {
                val attachment = data.data as Attachment
                // Oversized items are shown and stored, but they skip the limit check and are not
                // reported; they still count toward the map size.
                if(attachment.isFileSizeExceeded){
                    uiHandler?.insertData(data)
                    uploadedAttachments[attachment.id] = data
                    continue
                }
                // At most 50 attachments are kept
                if (uploadedAttachments.size >= 50) {
                    uiHandler?.showToast(deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_upload_attachment_general))
                    // The refused item is unselected in the recent-images strip so the strip
                    // matches the list.
                    recentImagesBinder?.removeSelection(attachment)
                    break
                }
                uploadedAttachments[attachment.id] = data
                uiHandler?.insertData(data)
                addedAttachments.add(attachment)
            }
            refreshTitle(true)
        }else{
            addedAttachments.add(list[0].data as Attachment)
            list.forEach { uiHandler?.updateData(it) }
        }

        // A result is sent even when nothing was added, carrying an empty list.
        bundle.putParcelableArrayList("AddAttachment",addedAttachments)
        navHandler?.setResult("ResultAttachments",bundle)
    }

    /**
     * Writes the count of stored rows into the title. For example, 3 rows format the
     * form-attachments string with "3". The view is pushed to the top bar only when isUpdateUI is
     * true.
     */
    private fun refreshTitle(isUpdateUI: Boolean) {
        titleData?.let {
            val formAttachmentsRes = R.string.DeskPortal_Label_form_attachments
            it.setData(
                deskCommonUtil.getString(
                    context,
                    formAttachmentsRes,
                    formAttachmentsRes,
                    R.string.DeskPortal_Label_attachments,
                    uploadedAttachments.size.toString()
                )
            )
            if(isUpdateUI){
                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, it)
            }
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val attachmentData = data.data as Attachment
        list.forEach {
            when(it.key){
                "attachedFileName" -> {
                    it.setData(attachmentData.name)
                }
                "attachedFileRemoveIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_delete))
                }
                "attachedImageView" ->{
                    // Non-images get a file-type icon. Images use the URL first, then the URI,
                    // then the bitmap, with the type icon as a placeholder; with none of these, no
                    // image is set.
                    if(!deskCommonUtil.isImg(attachmentData.name)){
                        it.setImageData(drawable = deskCommonUtil.getDrawable(context, attachmentUtil.getAttachmentResource(attachmentData.name)))
                    }else{
                        if(attachmentData.url.isNotEmpty()){
                            it.setImageData(drawable = deskCommonUtil.getDrawable(context, attachmentUtil.getAttachmentResource(attachmentData.name)), imageUrl = attachmentData.url)
                        }else if(attachmentData.uri != null){
                            it.setImageData(drawable = deskCommonUtil.getDrawable(context, attachmentUtil.getAttachmentResource(attachmentData.name)), file = attachmentData.uri)
                        }else if(attachmentData.bitmap != null) {
                            it.setImageData(drawable = deskCommonUtil.getDrawable(context, attachmentUtil.getAttachmentResource(attachmentData.name)), file = attachmentData.bitmap)
                        }
                    }
                }
                "attachedFileErrorMsgLabel" ->{
                    // Hidden unless the upload failed or the file is too large.
                    it.setHide(!attachmentData.isUploadFailed && !attachmentData.isFileSizeExceeded)
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            when {
                                // The size message wins; the no-internet message shows only when
                                // the last status module was the no-network one; anything else
                                // gets the generic failure text.
                                attachmentData.isUploadFailed && attachmentData.isFileSizeExceeded -> R.string.DeskPortal_Errormsg_upload_attachment_size
                                attachmentData.isUploadFailed && currentModule == "No Network connection" -> R.string.DeskPortal_Error_message_noInternet
                                else -> R.string.DeskPortal_Attachment_uploadFail
                            }
                        )
                    )
                }
                "zpRetryIcon" -> {
                    // Retry is offered only after a no-network status, and never for oversized
                    // files, since retrying cannot make them fit.
                    it.setHide(currentModule != "No Network connection" || attachmentData.isFileSizeExceeded)
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_retry))
                }
                "zpProgressView" -> {
                    // Registered on every bind, so the latest bound view receives progress-only
                    // updates.
                    progressViews[attachmentData.id] = it
                    it.setData(rawData = attachmentData.progress.toInt())
                    // Hidden once uploaded, failed or oversized, or when progress is negative;
                    // otherwise it shows the progress value.
                    if(attachmentData.isUploaded || attachmentData.isUploadFailed || attachmentData.isFileSizeExceeded || attachmentData.progress.toInt() < 0){
                        it.setHide(true)
                    }else{
                        it.setHide(false)
                    }
                }
            }
        }
        return list
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        query: String?,
        refresh: Boolean
    ) {
        // A copy of the map's values in insertion order, so the list shows rows in the order they
        // were added.
        val uploadedList = ArrayList<ZPlatformContentPatternData>().apply { addAll(uploadedAttachments.values) }
        onListSuccess.invoke(uploadedList)
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        super.onCheckPermissionsResult(permissionsResult)
        // Only the first result is read, because a single permission is requested; if it is not
        // granted, the system prompt is requested.
        if (permissionsResult[0].permissionGranted.not()) {
            uiHandler?.requestPermissions(storagePermissions)
        } else{
            showRecentImages()
        }
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        super.onRequestPermissionsResult(permissionsResult)
        // A refusal leaves storagePermissionGranted false, so the strip stays hidden and no
        // further prompt is made.
        if (permissionsResult[0].permissionGranted) {
            showRecentImages()
        } else {
            storagePermissionGranted = false
        }
    }

    // Only remote images are downloaded; anything else goes back to the caller unchanged
    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl?, String?) -> Unit) {
        // Remote URLs go to the base download; any other path, such as a local file, returns to
        // the callback with a null GlideUrl and the path unchanged.
        if(photoUrl.startsWith(allowedUrlPrefix, true)){
            super.downloadImage(photoUrl, onCompletion)
        }else{
            onCompletion.invoke(null,photoUrl)
        }
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        when(requestKey){
            "uploadAttachmentStatus" -> {
                if (bundle == null) return
                // Each status replaces the stored row, so a later list load reflects the newest
                // state.
                val attachment = bundle.getParcelable<Attachment>("attachData") ?: return
                val data = toContentData(attachment)
                uploadedAttachments[attachment.id] = data
                // Progress-only updates touch just the registered progress view; a row not yet
                // bound gets only the stored data change.
                if (bundle.getBoolean("isUpdateProgressOnly")) {
                    val progressView = progressViews[attachment.id] ?: return
                    progressView.setData(rawData = attachment.progress.toInt())
                    progressView.setHide(attachment.isUploaded)
                    uiHandler?.updateData(data, progressView)
                    return
                }
                // Saved before updateData so the rebind in bindListItem sees the new module for
                // its error text and retry icon.
                currentModule = bundle.getString("currentModule")
                uiHandler?.updateData(data)
            }
            "deleteAttachment" -> {
                val status = bundle?.getString("alertRes")
                // Only the OK answer removes the attachment; any other answer leaves it in place.
                if(status == "zdp_alert_ok"){
                    val removedAttachment = bundle?.getParcelable<Attachment>("removedAttachment") ?: return
                    removeAttachment(removedAttachment)
                }
            }
            "Camera" -> {
                // Builds the attachment from the temp file made when the camera action started,
                // with a new random id and size flags.
                currentImage?.let {
                    addAttachments(
                        arrayListOf(
                            toContentData(Attachment(it.path, it.length(), it.name, isFileSizeExceeded = isSizeExceeded(it.length()), isUploadFailed = isSizeExceeded(it.length()), id = java.util.UUID.randomUUID().toString()))
                        )
                    )
                }
            }
            "Photo","Files" -> {
                bundle?.let {
                    (it.getParcelable<Intent>("ZPlatformResultIntent"))?.let {intent ->
                        intent.clipData?.let {clipData ->
                            if(clipData.itemCount > 0){
                                // More than 10 items in one pick are refused completely with a
                                // toast; exactly 10 are accepted.
                                if(10 < clipData.itemCount){
                                    uiHandler?.showToast(deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_maximum_attachment_selection_limit))
                                }else{
                                    val list = ArrayList<ZPlatformContentPatternData>()
                                    for (i in 0 until clipData.itemCount) {
                                        val uri = clipData.getItemAt(i).uri
                                        // URIs that cannot be read are skipped, so the list may
                                        // hold fewer than were picked.
                                        getAttachmentFromUri(context,uri)?.let { attachment ->
                                            list.add(toContentData(attachment))
                                        }
                                    }
                                    addAttachments(list)
                                }

                            }
                        } ?: kotlin.run {
                            // A single pick arrives in intent.data rather than clipData.
                            getAttachmentFromUri(context,intent.data)?.let {
                                addAttachments(arrayListOf(toContentData(it)))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the delete dialog's message and title to the base bundle; other action keys get the
     * base bundle unchanged.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey){
            "deleteAttachment" -> {
                bundle.putString("alertMsg",deskCommonUtil.getString(context, R.string.DeskPortal_Label_delete_attachment_alert_msg))
                bundle.putString("alertTitle",deskCommonUtil.getString(context, R.string.DeskPortal_Attachment_remove_Title))
            }
        }
        return bundle
    }
}
