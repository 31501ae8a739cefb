/*
 * Glide module that first lets a class looked up by name register components; if that throws,
 * GlideUrl loads go through an OkHttp client built from HttpClientHolder.
 */
package com.zoho.desk.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.OkHttpClient
import java.io.InputStream

class ZDCustomGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        try {

            val clazz = Class.forName("cd.a_2")
            val method = clazz.getDeclaredMethod("registerComponents", Registry::class.java)
            // The method is static, so the receiver is null; any Exception, including a missing
            // class or method, leads to the fallback.
            method.invoke(null, registry)
        }catch (ex:Exception) {
            fun getInternalClient(): OkHttpClient.Builder { return HttpClientHolder.httpClient }

            val factory = OkHttpUrlLoader.Factory(getInternalClient().build())
            registry.append(GlideUrl::class.java, InputStream::class.java, factory)


        }
    }
}
