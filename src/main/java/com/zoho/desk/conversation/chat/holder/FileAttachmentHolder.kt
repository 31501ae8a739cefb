/*
 * Binds a chat bubble for a file attachment, showing its name, size, a preview label and a
 * download indicator. The local copy is expected at filesDir/appId/messageId_name, and both
 * bindContent and updateDownloadState rebuild that path from the chat and attachment. A spinner
 * shows until a file exists at that path; after that, the download icon and an enabled preview
 * label show. refresh re-runs only this check. Tapping the row opens the file through
 * AttachmentClickListener2, but only when the path resolves inside filesDir.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

internal class FileAttachmentHolder(view: View, actionListener: ZDChatActionsInterface) : BaseChatHolder(view, actionListener) {

    private val nameLabel: TextView = itemView.findViewById(R.id.file_name)
    private val sizeLabel: TextView = itemView.findViewById(R.id.file_size)
    private val container2: ConstraintLayout = itemView.findViewById(R.id.holder)
    private val previewLabel: TextView = itemView.findViewById(R.id.preview)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.file_download_loader)
    private val downloadIcon: ImageView = itemView.findViewById(R.id.download)

    init {
        // Tinted once at creation, since the same progress bar is reused across binds.
        DrawableCompat.setTint(progressBar.indeterminateDrawable, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        val bgColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.CONTAINER_COLOR)
        val backgroundCorner = 15
        // 15 is passed as the corner value for the download icon's selected-state background.
        BackgroundUtil.applySelectedStateBackground(bgColor, backgroundCorner, downloadIcon)
    }

    override fun refresh() {
        updateDownloadState()
    }

    override fun bindContent() {
        val chat = messageModel.message.chat
        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)

        val tintColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        downloadIcon.imageTintList=tintColor

        val nameColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
        nameLabel.setTextColor(nameColor)
        val previewLabelText = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
        previewLabel.text = previewLabelText

        previewLabel.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))


        val hintColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT)
        sizeLabel.setTextColor(hintColor)
        dateView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

        val secondaryBGColor= ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
        val secondaryBGCard = container2
        ZDColorUtil.createCardBgColor(secondaryBGColor, secondaryBGCard)



        nameLabel.text = attachment.name

        if (attachment.size.isNotEmpty()) {
            sizeLabel.text =
                " . ${ZDUtil.bytesToMb(attachment.size.toDouble().toLong())}"
        } else {
            sizeLabel.text = ""
        }

        // Bubble color and download state are set only for chats of type "ATTACHMENT"; other types
        // keep their previous values here.
        if (chat.type == "ATTACHMENT") {
            com.zoho.desk.conversation.chat.util.ZDColorUtil.applyBubbleBackground(messageModel, container, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            updateDownloadState()
        }

        val path = itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name

        val file = File(path)

        // A path with no known type yields null, which is mapped to "" so the click listener
        // routes it to the app chooser.
        var mimeType: String? = ZDAttachmentUtil.getMimeType(path)
        if (mimeType == null) {
            mimeType = ""
        }



        // Otherwise the listener is cleared, so a recycled row cannot open the previous message's
        // file.
        if (isInsideFilesDir(path)) {
            itemView.setOnClickListener(
                AttachmentClickListener2(
                    mimeType,
                    file,
                    this,
                    attachment
                )
            )
        } else {
            itemView.setOnClickListener(null)
        }
    }

    /**
     * Canonicalizing resolves ".." segments and links, so a name like "x/../../../y" that climbs
     * out of filesDir returns false. The separator is appended so that a sibling directory such as
     * "files2" does not match "files" by prefix. Any I/O error also counts as outside.
     */
    private fun isInsideFilesDir(path: String): Boolean {
        return try {
            val base = itemView.context.filesDir.canonicalPath
            File(path).canonicalPath.startsWith(base + File.separator)
        } catch (e: Exception) {
            false
        }
    }


    fun updateDownloadState() {
        val chat = messageModel.message.chat
        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)

        nameLabel.text = attachment.name


        val filePath = itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name

        // An existing file stands for a finished download; if it is absent, the spinner stays and
        // the preview label stays disabled.
        if (isInsideFilesDir(filePath) && File(filePath).exists()) {
            progressBar.visibility = View.INVISIBLE
            downloadIcon.visibility = VISIBLE
            previewLabel.isEnabled = true
        } else {
            progressBar.visibility = VISIBLE
            downloadIcon.visibility = View.GONE
            previewLabel.isEnabled = false
        }
    }


}
