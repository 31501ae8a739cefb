/*
 * Shows an image attachment as a preview that Glide loads from the local file built by
 * getAttachmentFile. bindContent clears any earlier Glide request and drawable and sets the click
 * listener before the base bind, which ends by calling bindPreview.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.holder.columnholder.DelegatingClickListener
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.bumptech.glide.Glide

class ImagePreviewHolder(view: View, actionListener: ZDChatActionsInterface) : BaseAttachmentHolder(view,
        actionListener) {

    private val preview = itemView.findViewById<ImageView>(R.id.preview)

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun bindContent() {
        Glide.with(preview).clear(preview)
        preview.setImageDrawable(null)
        preview.setOnClickListener(DelegatingClickListener(3, this))
        super.bindContent()
    }

    override fun bindPreview() {
        val attachmentFile = getAttachmentFile()
        // If the file is not on disk yet, the preview stays empty until a refresh finds it.
        if (attachmentFile.exists()) {
            preview.visibility = View.VISIBLE
            val imagePath = attachmentFile.absolutePath
            Glide.with(preview).load(attachmentFile).into(preview)
        }
    }

}
