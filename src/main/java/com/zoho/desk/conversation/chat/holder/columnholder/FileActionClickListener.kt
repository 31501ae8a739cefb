/*
 * Maps the numeric value read from the holder's chat layout to a file action name and passes it,
 * with the layout details and accepted type, to ZDChatActionUtil.onFileAction.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout

class FileActionClickListener(
    @JvmField val holder: AttachmentPreviewHolder2,
    @JvmField val layoutDetail: Layout,
    @JvmField val chatLayout: ChatLayout,
    @JvmField val acceptedType: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val value = (AttachmentPreviewHolder2.parseLayoutValue(holder.chatLayout!!).second as Number).toInt()
        // Example: 0 gives "onFileUpload", 50 gives "onFileCanceled", and 100 or any negative
        // value gives "onFileDeleted".
        val actionType = when (value) {
            0 -> "onFileUpload"
            in 1..99 -> "onFileCanceled"
            else -> "onFileDeleted"
        }
        ZDChatActionUtil.onFileAction(
            holder.actionListener,
            holder.chatModel!!,
            layoutDetail,
            chatLayout,
            actionType,
            acceptedType
        )
    }
}
