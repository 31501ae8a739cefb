package com.zoho.desk.image

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import fg.x_2
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpClientHolder {
    val httpClient: x_2.a_2

    init {
        httpClient = x_2.a_2().apply {
            d(2, TimeUnit.MINUTES)
            b(2, TimeUnit.MINUTES)

            val loggingInterceptor = HttpLoggingInterceptor()

            // BODY logs full request and response bodies, not just lines and headers.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

            a(loggingInterceptor)
            a(RequestCopyInterceptor)


        }

    }
    /**
     * Unwraps ContextWrapper layers until an Activity or other context is reached. A finishing or
     * destroyed Activity is invalid, and so is null.
     */
    fun isContextValid(context: Context?): Boolean {
        return when (context) {
            is Activity -> !(context.isFinishing || context.isDestroyed)
            is ContextWrapper -> isContextValid(context.baseContext)
            else -> context != null
        }
    }
}
