/*
 * Binds an attachment preview bubble. It sets a file-type icon from the attachment's MIME type
 * prefix and, for ATTACHMENT chats, loads an image preview with Glide. The tag on fileTypeView
 * holds the path already loaded and acts as a guard, so loadPreview loads at most once per bind.
 * bindContent clears that tag, which lets a recycled holder load its new message, while refresh
 * calls loadPreview again without clearing it. Clicks on the preview go to
 * AttachmentClickListener.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.view.View
import android.widget.ImageView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.bumptech.glide.Glide
import java.io.File

class AttachmentPreviewHolder2 constructor(itemView: View, actionListener: ZDChatActionsInterface) : BaseChatHolder(itemView, actionListener) {

    val previewView = itemView.findViewById<ImageView>(R.id.preview)
    val fileTypeView = itemView.findViewById<ImageView>(R.id.file_type)

    override fun bindContent() {

        val model = model

        val message = model.message

        val chat = message.chat

        // This cancels any Glide request left over from a previous bind of this recycled holder,
        // so a late image cannot land on the wrong message.
        Glide.with(previewView).clear(previewView)
        previewView.setImageDrawable(null)

        // The guard tag must be cleared before loadPreview runs further down, or it would return
        // early with the old path.
        fileTypeView.tag = null

        val attachment = ZDAttachmentUtil.getAttachment(model.message)

        // Types outside audio, video and image clear the icon.
        when {

            // The match is on the MIME type prefix; for example, "video/mp4" gets the video icon.
            attachment.type.startsWith("audio") -> {
                fileTypeView.setImageResource(R.drawable.zd_attachment_audio_type)
            }

            attachment.type.startsWith("video") -> {
                fileTypeView.setImageResource(R.drawable.zd_attachment_video_type)
            }

            attachment.type.startsWith("image") -> {
                fileTypeView.setImageResource(R.drawable.zd_attachment_image_type)
            }

            else -> fileTypeView.setImageDrawable(null)
        }

        // Only ATTACHMENT chats get the accent bubble and a preview; other types keep the cleared
        // image.
        if (chat.type == "ATTACHMENT") {
            ZDColorUtil.applyBubbleBackground(model, container, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            loadPreview(model)
        }

        // The click listener is set for every chat type, not only attachments.
        previewView.setOnClickListener(AttachmentClickListener(this, chat, attachment))
    }

    override fun refresh() {
        loadPreview(model)
    }

    fun loadPreview(model: NewChatModel) {

        val message = model.message

        val attachment = ZDAttachmentUtil.getAttachment(model.message)

        val chat = message.chat

        val path =
            itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name

        val file = File(path)

        // Once a path is recorded, later refresh calls do nothing until bindContent clears the
        // tag.
        if (fileTypeView.tag != null) return

        var imagePath: String? = null


        when {

            // The downloaded copy in app storage is preferred. Failing that, attachment.url is
            // tried as a local file path.
            file.exists() -> {
                fileTypeView.tag = file.absolutePath
                imagePath = file.absolutePath
            }

            File(attachment.url).exists() -> {
                fileTypeView.tag = File(attachment.url).absolutePath
                imagePath = File(attachment.url).absolutePath
            }

            // Neither the downloaded copy nor the original file is available
            else -> return
        }

        // Glide is keyed to previewView, so the clear call in bindContent can cancel this request
        // on the next bind.
        Glide.with(this.previewView).load(File(imagePath)).into(this.previewView)
    }
}
