package com.zoho.desk.image

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request on as a fresh copy: the same url, method, headers, body and tags.
 */
internal object RequestCopyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().build())
    }
}
