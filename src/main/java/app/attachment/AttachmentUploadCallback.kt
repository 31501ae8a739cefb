/*
 * Handles two unrelated jobs. As an upload result callback, it turns a successful response into an
 * "onFileUpload" event carrying the attachment id, type and local path, and dispatches it only
 * while the view model still tracks the message. As a Glide transcoder, it turns a drawable
 * resource into bytes by passing it to one of two delegate transcoders, chosen by the drawable's
 * runtime type.
 */
package app.attachment

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.asService.GCChatViewModel
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment
import retrofit2.Response
import java.io.File

/**
 * The three fields are untyped and read differently per role: onResult treats them as file, view
 * model and message, while transcode treats them as two transcoders and a bitmap pool.
 */
class AttachmentUploadCallback(private val attachmentFile:Any, private val uploadHandler:Any, private val message:Any) : ResourceTranscoder<Drawable, ByteArray>, ResultCallback<ZDNewGCAttachment> {

    override fun onResult(response: Response<ZDNewGCAttachment>) {
        // A response without a body dispatches nothing, and the field casts below run only when a
        // body is present.
        response.body()?.let { data ->
            val file = attachmentFile as File
            val uploadHandler = uploadHandler as GCChatViewModel
            val message = message as Message
            val chat = message.chat
            val attachment = data.attachment
            val map = hashMapOf<String, Any>()
            // Progress is fixed at 100, so the payload reports the upload as finished.
            map["progress"] = 100
            map["attachmentId"] = attachment.id
            map["path"] = file.absolutePath
            map["type"] = attachment.type
            // The event goes out only if activeJobs has an entry for the chat's messageId;
            // otherwise the result is dropped and no event is sent.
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
    override fun transcode(resource: Resource<Drawable>, options: Options): Resource<ByteArray>? {
        // The bitmap case wraps the drawable's bitmap in a pooled BitmapResource before
        // delegating, while the GIF case passes the original resource through after a cast.
        val drawable = resource.get() as Drawable
        // Any drawable that is neither a BitmapDrawable nor a GifDrawable yields null, so the
        // caller gets no bytes.
        return if (drawable is BitmapDrawable) {
            (uploadHandler as ResourceTranscoder<Bitmap, ByteArray>).transcode(BitmapResource.obtain(drawable.bitmap, attachmentFile as BitmapPool)!!, options)
        } else if (drawable is GifDrawable) {
            (message as ResourceTranscoder<GifDrawable, ByteArray>).transcode(resource as Resource<GifDrawable>, options)
        } else null
    }
}
