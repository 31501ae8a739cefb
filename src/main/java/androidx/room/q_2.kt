package androidx.room

import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import java.io.File

class q_2(@JvmField val owner: Any?, @JvmField val trace: Any?) : ResourceEncoder<Any?>, ZDPortalCallback.CommentDeleteCallback {

    override fun encode(data: Resource<Any?>, file: File, options: Options): Boolean {


        // Rewraps the drawable's bitmap as a resource backed by the owner pool, then lets the
        // wrapped writer encode it.
        return (trace as ResourceEncoder<Any?>).encode(BitmapResource(((data as
                Resource<*>).get() as BitmapDrawable).bitmap, owner as BitmapPool) as Resource<Any?>,
            file, options
        )

    }

    /**
     * Same delegate as write, so the strategy matches the encoding.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
       return (trace as ResourceEncoder<Any?>).getEncodeStrategy(options)
    }



    override fun onCommentDeleted() {
        (owner as Function0<*>).invoke()
    }

    override fun onException(exception: ZDPortalException) {
        (trace as Function1<ZDPortalException, Unit>)
            .invoke(exception)
    }


}
