/*
 * Shows a file attachment as a card with its name, size, a "preview" label and a download icon.
 * bindContent calls the base holder's bindContent first, then wires clicks and fills text and
 * theme colors from the attachment found in the message. bindPreview switches between a progress
 * loader and the download icon depending on whether the attachment's local file exists.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.carousel.CarouselClickListener
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class AttachmentViewHolder(view: View, actionListener: ZDChatActionsInterface) :
        BaseAttachmentHolder(view, actionListener) {

    private val previewView: TextView = itemView.findViewById(R.id.preview)
    private val downloadView: ImageView = itemView.findViewById(R.id.download)
    private val fileSizeView: TextView = itemView.findViewById(R.id.file_size)
    private val fileNameView: TextView = itemView.findViewById(R.id.file_name)
    private val holderLayout: ConstraintLayout = itemView.findViewById(R.id.holder)
    private val downloadLoader: ProgressBar = itemView.findViewById(R.id.file_download_loader)



    companion object {
        const val viewType = 0
    }

    override fun bindContent() {
        super.bindContent()
        // One CarouselClickListener with code 2 is shared by the preview label and the whole card,
        // so tapping either runs the same action.
        val clickListener = CarouselClickListener(2, this)
        previewView.setOnClickListener(clickListener)
        holderLayout.setOnClickListener(clickListener)
        val attachment = ZDAttachmentUtil.getAttachment(model.message)
        downloadView.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        fileNameView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        previewView.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
        previewView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        fileSizeView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

        with(fileNameView) {
            text = attachment.name
        }

        with(fileSizeView) {
            // An empty size clears fileSizeView's text.
            if(attachment.size.isNotEmpty())
                // The size string is parsed as a double and truncated to whole bytes before
                // conversion, so "2048.7" becomes 2048; a non-numeric size throws
                // NumberFormatException.
                text = " . ${ZDUtil.bytesToMb(attachment.size.toDouble().toLong())}"
            else
                text = ""
        }
    }
    override fun bindPreview() {
        // When the file is already on disk the loader hides and the download icon shows. Otherwise
        // the loader shows and the icon becomes INVISIBLE, which keeps its space in the layout,
        // unlike GONE.
        if (getAttachmentFile().exists()) {
            with(downloadLoader) {
                visibility = View.GONE
            }
            with(downloadView) {
                visibility = View.VISIBLE
            }}
        else {
            with(downloadLoader) {
                visibility = View.VISIBLE
            }
            with(downloadView) {
                visibility = View.INVISIBLE
            }}

    }
}
