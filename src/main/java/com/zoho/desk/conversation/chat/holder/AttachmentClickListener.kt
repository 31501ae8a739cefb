/*
 * Opens the detail view for a tapped attachment, preferring a copy under the app's files directory
 * and falling back to the attachment url when that is an existing file path; otherwise the tap
 * does nothing.
 */
package com.zoho.desk.conversation.chat.holder

import android.content.Context
import android.view.View
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ZDAttachment
import com.zoho.desk.conversation.util.ZDUtil
import java.io.File

internal class AttachmentClickListener(val holder: AttachmentPreviewHolder2, val chat: Chat,val attachment: ZDAttachment): View.OnClickListener {

    override fun onClick(view: View?) {
        // Local path is filesDir/appId/messageId_name, e.g. files/7/m1_a.png for appId 7,
        // messageId m1 and name a.png.
        val file=File(holder.itemView.context.filesDir.absolutePath+"/"+chat.appId+"/"+chat.messageId+"_"+attachment.name)
        if (file.exists()){
            ZDUtil.openDetailView(holder.itemView.context as Context,file,attachment)
        } else if (File(attachment.url).exists()){
            val file=File(attachment.url)
            ZDUtil.openDetailView(holder.itemView.context as Context,file,attachment)
        }
    }
}
