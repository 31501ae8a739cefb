/*
 * Keeps one shared OkHttp builder, set up on first use with two-minute timeouts and two
 * interceptors, and checks whether a Context can still be used.
 */
package com.zoho.desk.image

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpClientHolder {
    val httpClient: OkHttpClient.Builder

    init {
        httpClient = OkHttpClient.Builder().apply {
            connectTimeout(2, TimeUnit.MINUTES)
            readTimeout(2, TimeUnit.MINUTES)

            val loggingInterceptor = HttpLoggingInterceptor()

            // NONE keeps request and response lines, headers and bodies out of the device log.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)

            addInterceptor(loggingInterceptor)
            addInterceptor(RequestCopyInterceptor)


        }

    }
    /**
     * Activity is tested before ContextWrapper because an Activity is itself a wrapper; other
     * wrappers recurse to their base context, and any other non-null context counts as valid.
     */
    fun isContextValid(context: Context?): Boolean {
        return when (context) {
            is Activity -> !(context.isFinishing || context.isDestroyed)
            is ContextWrapper -> isContextValid(context.baseContext)
            else -> context != null
        }
    }
}
