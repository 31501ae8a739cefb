package androidx.room

import android.graphics.drawable.BitmapDrawable
import bitmap.PooledBitmapResource
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.engine.Resource
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import encoding.EncodeOptions
import encoding.ResourceWriter
import java.io.File
import pool.RecyclePool

class q_2(@JvmField val owner: Any?, @JvmField val trace: Any?) : ResourceWriter, ErrorCallback {

    override fun write(data: Any?, file: File?, options: EncodeOptions?): Boolean {


        // Rewraps the drawable's bitmap as a resource backed by the owner pool, then lets the
        // wrapped writer encode it.
        return (trace as ResourceWriter).write(PooledBitmapResource(((data as
                Resource<*>).get() as BitmapDrawable).bitmap, owner as RecyclePool),
            file, options
        )

    }

    /**
     * Same delegate as write, so the strategy matches the encoding.
     */
    override fun getStrategy(options: EncodeOptions?): EncodeStrategy {
       return (trace as ResourceWriter).getStrategy(options)
    }



    override fun onError(ex: Exception) {
        // A 403 with INVALID_DATA marks the session expired; anything else tags this chat message
        // for resend with the TAP_TO_RESEND label.
        if (ex is ApiException && ex.response.raw.code == 403 &&
            (ex.errorCode.equals(ERROR_CODE.INVALID_DATA.name))){
            (owner as ChatViewModel).sessionInfoLiveData.update(
                ZDGCSessionInfo.SESSION_EXPIRED)
        }else {
            val failedText =
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND)
            val errorContent =
                hashMapOf("errorMessage" to failedText)
           (owner as ChatViewModel).dispatchEvent(owner.currentSessionId, (trace as Chat).messageId, "onError", errorContent)

        }
    }

}
