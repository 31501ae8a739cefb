/*
 * Wraps the ResourceWriter held in trace. write takes the bitmap out of a BitmapDrawable resource,
 * wraps it as a PooledBitmapResource tied to the RecyclePool in owner, and hands it on.
 * getStrategy delegates unchanged.
 */
package androidx.room

import android.graphics.drawable.BitmapDrawable
import bitmap.PooledBitmapResource
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.engine.Resource
import encoding.EncodeOptions
import encoding.ResourceWriter
import java.io.File
import pool.RecyclePool

class q_2(@JvmField val owner: Any?, @JvmField val trace: Any?) : ResourceWriter {

    override fun write(data: Any?, file: File?, options: EncodeOptions?): Boolean {


        return (trace as ResourceWriter).write(PooledBitmapResource(((data as
                Resource<*>).get() as BitmapDrawable).bitmap, owner as RecyclePool),
            file, options
        )

    }

    override fun getStrategy(options: EncodeOptions?): EncodeStrategy {
       return (trace as ResourceWriter).getStrategy(options)
    }





}
