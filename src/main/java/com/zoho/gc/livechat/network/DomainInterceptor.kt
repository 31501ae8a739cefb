package com.zoho.gc.livechat.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request of a chat client with the origin it was built for (the domain or server
 * URL the client's requests go to), as the chat server's allowed-domain check reads it.
 */
class DomainInterceptor(private val domain: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("origin", domain).build())
}
