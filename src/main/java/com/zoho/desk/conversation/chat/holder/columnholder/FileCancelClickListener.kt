/*
 * Resets the attachment holder to its upload view, reports either a cancel or a delete through
 * ZDChatActionUtil.onFileAction, and then stops audio playback.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout

class FileCancelClickListener(
    @JvmField val holder: AttachmentPreviewHolder2,
    @JvmField val layoutDetail: Layout,
    @JvmField val chatLayout: ChatLayout,
    @JvmField val acceptedType: String
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Clearing imageLoaded and showing only the upload layout returns the holder to its empty
        // state first.
        holder.imageLoaded = false
        holder.uploadLayout.visibility = View.VISIBLE
        holder.previewLayout.visibility = View.GONE
        holder.audioPanel.visibility = View.GONE
        holder.filePanel.visibility = View.GONE
        val value = (AttachmentPreviewHolder2.parseLayoutValue(holder.chatLayout!!).second as Number).toInt()
        // Unlike FileActionClickListener, a value of 0 here gives "onFileDeleted" rather than an
        // upload; only 1 to 99 gives "onFileCanceled".
        val actionType = if (value in 1..99) "onFileCanceled" else "onFileDeleted"
        ZDChatActionUtil.onFileAction(
            holder.actionListener,
            holder.chatModel!!,
            layoutDetail,
            chatLayout,
            actionType,
            acceptedType
        )
        holder.playIcon.visibility = View.GONE
        holder.mediaPlayer.stop()
    }
}
