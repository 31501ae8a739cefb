/*
 * Base holder for chat messages that carry one attachment. bindContent clears the container
 * background, picks a file-type icon from the attachment's MIME type, applies the left bubble
 * colour and shows the caption, then calls the subclass's bindPreview last. refresh reruns only
 * bindPreview, so redrawing once the file arrives leaves the icon and caption as they are.
 * getAttachmentFile gives the local path where a subclass looks for the downloaded file.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

abstract class BaseAttachmentHolder(
        view: View, actionListener: ZDChatActionsInterface) : BaseMessageHolder(view, actionListener){

    fun getAttachmentFile(): File {
        val message = model.message
        val attachment = ZDAttachmentUtil.getAttachment(model.message)
        val chat = message.chat
        // The path is filesDir/appId/messageId_baseName. For example, appId A, messageId 7 and
        // name docs/a.png give <filesDir>/A/7_a.png, since File(name).name drops the directory
        // part.
        val fileName = itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" +
                chat.messageId + "_" + File(attachment.name).name
        return File(fileName)
    }

    protected abstract fun bindPreview()

    private val description = itemView.findViewById<TextView>(R.id.description)
    val fileType = itemView.findViewById<ImageView>(R.id.file_type)

    override fun bindContent() {
        containerView.background = null
        val chat = model.message.chat
        val attachment = ZDAttachmentUtil.getAttachment(model.message)
        // Matched by substring of the type, e.g. "image/png". Other types clear the icon.
        if (attachment.type.contains("audio")) {
            fileType?.setImageResource(R.drawable.zd_attachment_audio_type)
        } else if (attachment.type.contains("video")) {
            fileType?.setImageResource(R.drawable.zd_attachment_video_type)
        } else if (attachment.type.contains("image")) {
            fileType?.setImageResource(R.drawable.zd_attachment_image_type)
        } else {
            fileType?.setImageDrawable(null)
        }

        ZDColorUtil.applyBubbleBackground(this.model,
                containerView, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
        description.apply {
            // A caption made only of whitespace hides the view, though its text is still set.
            visibility = if (chat.message.trim().isEmpty()) View.GONE else View.VISIBLE
            text = chat.message
            setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        }
        bindPreview()
    }

    final override fun refresh() {
        bindPreview()
    }
}
