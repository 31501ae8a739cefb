/*
 * Renders one attachment input cell of a chat column. The init block themes the views once.
 * bindAttachment then uses the stored file's mime type or the layout's "accept" rule to pick a
 * label and a panel. Images and videos go through showUploadProgress, which loads the preview and
 * reflects upload progress. Audio hands its path to the media player, and other files get a
 * name-and-size panel. Progress comes from parseLayoutValue, which reads the same JSON value that
 * bindAttachment checks for "attachmentId" and "path". updateErrorMessage has an effect only once
 * a caller has set chatModel.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.carousel.CarouselClickListener
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.filechooser.ZDMediaPlayer
import com.zoho.gc.gc_base.ZDThemeUtil
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class AttachmentPreviewHolder2(
    itemView: View,
    val actionListener: ZDChatActionsInterface
) : BaseColumnViewHolder(itemView) {

    val previewImage: ImageView = itemView.findViewById(R.id.preview_image)
    val closeButton: ImageView = itemView.findViewById(R.id.close)
    val audioCloseButton: ImageView = itemView.findViewById(R.id.audio_close)
    val fileCloseButton: ImageView = itemView.findViewById(R.id.file_close)
    val playIcon: ImageView = itemView.findViewById(R.id.play_icon)
    val actionButton: MaterialButton = itemView.findViewById(R.id.action_button)
    val infoText: TextView = itemView.findViewById(R.id.info)
    val labelText: TextView = itemView.findViewById(R.id.label)
    val fileNameText: TextView = itemView.findViewById(R.id.file_name)
    val fileSizeText: TextView = itemView.findViewById(R.id.file_size)
    val progressInfoText: TextView = itemView.findViewById(R.id.progress_info)
    val previewLayout: ConstraintLayout = itemView.findViewById(R.id.preview_layout)
    val audioPanel: ConstraintLayout = itemView.findViewById(R.id.audio_panel)
    val filePanel: ConstraintLayout = itemView.findViewById(R.id.file_panel)
    val uploadLayout: ConstraintLayout = itemView.findViewById(R.id.upload_layout)
    val mediaPlayer: ZDMediaPlayer = itemView.findViewById(R.id.media_player)
    val attachmentProgress: LinearProgressIndicator = itemView.findViewById(R.id.attachmentProgress)
    /**
     * Nullable because the layout may not contain this view; every use goes through ?. so binding
     * still works without it.
     */
    val inputErrorMessage: TextView? = itemView.findViewById(R.id.input_error_message)

    /**
     * Not assigned anywhere in this class; while it is null, updateErrorMessage changes nothing.
     */
    var chatModel: NewChatModel? = null
    var chatLayout: ChatLayout? = null
    /**
     * Guards the Glide request in showUploadProgress; once true it stays true, so each holder
     * instance requests its preview at most once.
     */
    var imageLoaded: Boolean = false

    init {
        val fileLayout: ConstraintLayout = itemView.findViewById(R.id.file_layout_bg)
        val fileView: ConstraintLayout = itemView.findViewById(R.id.file_view)
        val timer: Chronometer? = itemView.findViewById(R.id.timer)
        inputErrorMessage?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
        inputErrorMessage?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_error, 0, 0, 0)
        inputErrorMessage?.let { ZDUIUtil.setTextViewDrawableColor(it, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR)) }
        actionButton.cornerRadius = 100
        actionButton.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        actionButton.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))

        ZDColorUtil.createBG(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND), uploadLayout, 8f)
        ZDColorUtil.createBG(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND), audioPanel, 8f)
        ZDColorUtil.createBG(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND), filePanel, 8f)
        // The three panels above share one background with radius 8; the outer file layout uses
        // the same color at 15% alpha with radius 9.
        ZDColorUtil.createBG(ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND, 0.15f), fileLayout, 9f)

        previewImage.backgroundTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
        infoText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        attachmentProgress.trackCornerRadius = 10
        attachmentProgress.setIndicatorColor(Color.parseColor("#34C759"))
        attachmentProgress.trackColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
        labelText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        fileNameText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        fileSizeText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        progressInfoText.setTextColor(Color.parseColor("#34C759"))
    }

    @Throws(JSONException::class)
    fun bindAttachment(newChatModel: NewChatModel, layoutDetail: Layout, chatLayout: ChatLayout) {
        // The second element is the upload percentage: a value of
        // {"path":"/a.png","progress":42.0} gives container = 42, and an empty value gives 0.
        val container = parseLayoutValue(chatLayout).second
        val isClickable = newChatModel.isClickable
        actionButton.isClickable = isClickable
        actionButton.isEnabled = newChatModel.isClickable
        // An empty value falls back to a map that does hold "attachmentId", so that cell counts as
        // not uploading.
        val map = if (chatLayout.value.isNotEmpty()) Gson().fromJson(chatLayout.value, HashMap::class.java) else hashMapOf("attachmentId" to "")
        // A value without an attachment id has not finished uploading yet
        val isUploading = !map.containsKey("attachmentId")
        // A missing "path" becomes "", and the ?: below turns a null mime type into "" as well.
        val path = if(map.containsKey("path")) "${map.get("path")}" else ""
        val mimeType = (ZDAttachmentUtil.getMimeType(path) ?: "")
        val jsonObj = JSONObject(layoutDetail.content)
        // getString throws JSONException when "accept" is absent, which is why the method declares
        // it.
        val acceptedType = jsonObj.getString("accept")
        val attachmentLabel = when {
            mimeType.startsWith("image") -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_IMAGE)
            acceptedType.startsWith("image") -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_IMAGE)
            mimeType.startsWith("video") || acceptedType.startsWith("video") -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_VIDEO)
            mimeType.startsWith("audio") || acceptedType.startsWith("audio") -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_AUDIO)
            else -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_FILE)
        }
        labelText.text = attachmentLabel
        if (newChatModel.isClickable) {
            when {
                mimeType.startsWith("image") -> showUploadProgress(path, container, isUploading)
                acceptedType.startsWith("image") -> showUploadProgress(path, container, isUploading)
                mimeType.startsWith("video") || acceptedType.startsWith("video") -> {
                    showUploadProgress(path, container, isUploading)
                    playIcon.visibility = View.VISIBLE
                }

                mimeType.startsWith("audio") || acceptedType.startsWith("audio") -> {
                    // With progress 0 and no upload pending, the upload prompt shows instead of
                    // the audio panel; any nonzero progress or pending upload swaps them.
                    audioPanel.visibility = if (container != 0 || isUploading) View.VISIBLE else View.GONE
                    uploadLayout.visibility = if (container != 0 || isUploading) View.GONE else View.VISIBLE
                    filePanel.visibility = View.GONE
                    mediaPlayer.downloadLoader(isUploading)
                    mediaPlayer.path = path
                    mediaPlayer.setMediaType("audio")
                }
                else -> {
                    val progressbar: ProgressBar = itemView.findViewById(R.id.file_download_indicator)
                    val fileIcon: ImageView = itemView.findViewById(R.id.file_icon)
                    filePanel.visibility = if (container != 0 || isUploading) View.VISIBLE else View.GONE
                    // The exact inverse of the filePanel condition above, so exactly one of the
                    // two is visible.
                    uploadLayout.visibility = if (container == 0 && !isUploading) View.VISIBLE else View.GONE
                    audioPanel.visibility = View.GONE
                    DrawableCompat.setTint(progressbar.indeterminateDrawable, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                    progressbar.visibility = if(isUploading) View.VISIBLE else View.GONE
                    fileIcon.visibility = if(isUploading) View.GONE else View.VISIBLE

                    val file = File(path)
                    fileNameText.text = file.name
                    // java.io.File.length returns 0 for a path that does not exist, so an empty
                    // path is shown as 0 bytes after bytesToMb formats it.
                    val size = ZDUtil.bytesToMb(file.length().toDouble().toLong())
                    fileSizeText.text = size
                    filePanel.setOnClickListener(CarouselClickListener(1, file))
                }
            }
        } else {
            audioPanel.visibility = View.GONE
            filePanel.visibility = View.GONE
            previewLayout.visibility = View.GONE
            uploadLayout.visibility = View.VISIBLE
        }
        actionButton.isClickable = newChatModel.isClickable
        actionButton.isEnabled = newChatModel.isClickable
    }

    fun showUploadProgress(path: String, progress: Int, isLoading: Boolean) {
        previewLayout.visibility = View.VISIBLE
        // Only a non-empty path is loaded; CenterCrop fills the view before RoundedCorners(18)
        // rounds the result.
        if (path.isNotEmpty() && !imageLoaded) {
            imageLoaded = true
            Glide.with(previewImage).load(path).transform(CenterCrop(), RoundedCorners(18)).into(previewImage)
        }
        // Only values strictly between 0 and 100 count as in flight, so 0 and 100 hide the bar
        // unless isLoading is set.
        attachmentProgress.visibility = if (progress in 1..99 || isLoading) View.VISIBLE else View.GONE
        // Unlike the bar, the preview stays visible at 100; only 0 with no pending upload hides
        // it.
        previewLayout.visibility = if (progress == 0 && !isLoading) View.GONE else View.VISIBLE
        val first = progress in 1..99
        // Desaturate the preview while the upload is in progress
        val matrix = ColorMatrix()
        if (first || isLoading) {
            matrix.setSaturation(0.2f)
        } else {
            // Resetting to the identity matrix clears a grey tint left from an earlier bind of
            // this recycled holder.
            matrix.reset()
        }
        previewImage.colorFilter = ColorMatrixColorFilter(matrix)
        attachmentProgress.progress = progress
        // For example, 42 gives "42 % Uploaded", while 0 or 100 clear the text.
        progressInfoText.text = if (first) "$progress % Uploaded" else ""
    }

    fun updateErrorMessage() {
        chatModel?.let {
            val chat = it.message.chat
            // Both branches that show the message need a VALIDATION_ERROR or
            // LENGTH_VALIDATION_ERROR status; a skipped model also gets a click listener, a
            // clickable one only the text.
            if ((listOf("VALIDATION_ERROR", "LENGTH_VALIDATION_ERROR").contains(chat.status)) && ZDSkipUtil.isSkipped(it)) {
                LayoutInflater.from(itemView.context)
                inputErrorMessage?.visibility = View.VISIBLE
                inputErrorMessage?.text = chat.message
                inputErrorMessage?.setOnClickListener(TextClickListener())
            } else if ((listOf("VALIDATION_ERROR", "LENGTH_VALIDATION_ERROR").contains(chat.status)) && it.isClickable) {
                inputErrorMessage?.visibility = View.VISIBLE
                inputErrorMessage?.text = chat.message
            } else {
                inputErrorMessage?.visibility = View.GONE
                // Returning here skips the recolor below, which matters only when the message is
                // shown.
                return
            }
            inputErrorMessage?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
        }
    }

    companion object {

        const val ZERO_VALUE = 0

        // Reads the stored path and upload progress from the layout value
        fun parseLayoutValue(layout: ChatLayout): Pair<String, Int> {
            val value = if (layout.value.isNotEmpty()) {
                Gson().fromJson(
                    layout.value,
                    HashMap::class.java
                ) as Map<String, Any?>
            } else {
                hashMapOf("progress" to 0, "path" to "")
            }
            val path = "${value["path"]}"
            val progress = "${value["progress"]}".toDouble().toInt()

            return Pair<String, Int>(path, progress)
        }
    }
}
