/*
 * Opens a chat file attachment when its row is tapped, choosing the viewer from the MIME type the
 * holder passes in. Image, video and audio types go to the in-app detail view. Every other type,
 * including an empty one, goes to a system app chooser. If the expected local copy is missing, the
 * attachment's url is tried as a local path instead; when neither exists, the tap does nothing.
 */
package com.zoho.desk.conversation.chat.holder

import android.util.Log
import android.view.View
import com.zoho.desk.conversation.pojo.ZDAttachment
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.desk.filechooser.ZDFileChooserUtil
import java.io.File

internal class AttachmentClickListener2 (private val fileType: String, private val file: File, private val holder: FileAttachmentHolder, private val attachment: ZDAttachment) : View.OnClickListener {

    override fun onClick(v: View) {

        try {

            var fileToShow = file


            // The match is on the prefix, so "video/mp4" opens the detail view while
            // "application/pdf" or "" opens the chooser.
            if (fileType.startsWith("image") || fileType.startsWith("video") || fileType.startsWith("audio")) {
                if (file.exists()) {
                    val context = holder.itemView.context
                    ZDUtil.openDetailView(context, file, attachment)
                } else {
                    // In this fallback, attachment.url is only checked as a file path on the
                    // device and is not fetched.
                    if (File(attachment.url).exists()) {
                        fileToShow = File(attachment.url)
                        val context = holder.itemView.context
                        ZDUtil.openDetailView(context, fileToShow, attachment)
                    }
                }
            } else {

                if (fileToShow.exists()) {
                    ZDFileChooserUtil.openIntentChooser(v.context, fileToShow)
                } else {

                    if (File(attachment.url).exists()) {
                        fileToShow = File(attachment.url)
                        ZDFileChooserUtil.openIntentChooser(v.context, fileToShow)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from either viewer is logged rather than rethrown, so a failed open
            // leaves the chat as it was.
            Log.e("AttachmentClickListener2", "Unable to open attachment", e)
        }
    }

}
