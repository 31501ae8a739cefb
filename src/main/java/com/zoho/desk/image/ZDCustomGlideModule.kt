package com.zoho.desk.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import fg.x_2
import java.io.InputStream

class ZDCustomGlideModule : g3.c_2() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        try {

            val clazz = cd.a_2::class.java
            val method = clazz.getDeclaredMethod("registerComponents", Registry::class.java)
            // The receiver is null, so this only works if registerComponents is static.
            method.invoke(null, registry)
        }catch (ex:Exception) {
            // Any failure above, including a missing method, falls back to a loader built on the
            // shared HttpClientHolder client.
            fun getInternalClient(): x_2.a_2 { return HttpClientHolder.httpClient }

            val factory = OkHttpUrlLoader.Factory(x_2(getInternalClient()))
            registry.append(w2.f_2::class.java, InputStream::class.java, factory)


        }
    }
}
