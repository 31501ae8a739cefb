package app.attachment

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.t_2
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.asService.GCChatViewModel
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment
import e3.b_2
import java.io.File
import q2.f_2
import rh.z_2
import z2.d_2

/**
 * The three fields are untyped and read differently per role: onResult treats them as file, view
 * model and message, while a() treats them as two transcoders and a key.
 */
class AttachmentUploadCallback(private val attachmentFile:Any, private val uploadHandler:Any, private val message:Any) : b_2, ResultCallback {

    override fun onResult(response: z_2) {
        (response.b as ZDNewGCAttachment?)?.let { data ->
            val file = attachmentFile as File
            val uploadHandler = uploadHandler as GCChatViewModel
            val message = message as Message
            val chat = message.chat
            val attachment = data.attachment
            val map = hashMapOf<String, Any?>()
            map["progress"] = 100
            map["attachmentId"] = attachment.id
            map["path"] = file.absolutePath
            map["type"] = attachment.type
            // Only messages that still have an active job get the event, so a result arriving
            // after its job is gone is dropped.
            if (uploadHandler.activeJobs.containsKey(chat.messageId)) {
                uploadHandler.dispatchEvent(
                    uploadHandler.currentSessionId,
                    chat.messageId,
                    "onFileUpload",
                    map
                )
            }
        }
    }

    // Bitmap drawables go through the bitmap transcoder, the other supported drawable type through the second one.
    override fun a(resource: t_2, options: f_2): t_2? {
        val drawable = resource.get() as Drawable
        // Any other drawable type yields null.
        return if (drawable is BitmapDrawable) {
            (uploadHandler as b_2).a(d_2.b(drawable.bitmap, attachmentFile as s2.c_2), options)
        } else if (drawable is d3.c_2) {
            (message as b_2).a(resource, options)
        } else null
    }
}
