/*
 * Supplies shared HTTP setup: an executor that runs callbacks on the main thread, and an OkHttp
 * builder with two-minute timeouts, HTTP/1.1 only, basic logging through Logger, and an
 * interceptor that adds client headers. Each read of clientBuilder makes a new builder, so callers
 * can change theirs without affecting others.
 */
package com.zoho.gc.gc_base

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import java.util.concurrent.Executor
import java.util.Collections.singletonList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

open class ZohoNetworkProvider {
    companion object {
        /** Where Retrofit answers the chat's calls: on the main thread, as it does on a device. */
        @JvmField
        val callbackExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

        /**
         * A new builder is built on every access instead of being cached.
         */
        val clientBuilder: OkHttpClient.Builder
            get() {
                // Log lines go through Logger, so they appear only when logging is enabled.
                val logging = HttpLoggingInterceptor(::logClientMessage)
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
                val builder = OkHttpClient.Builder()
                builder.connectTimeout(2, TimeUnit.MINUTES)
                builder.readTimeout(2, TimeUnit.MINUTES)
                builder.writeTimeout(2, TimeUnit.MINUTES)
                builder.protocols(singletonList(Protocol.HTTP_1_1))
                // Interceptors run in the order they are added, so logging runs before the header
                // interceptor.
                builder.addInterceptor(logging)
                builder.addInterceptor(HeaderInterceptor())
                return builder
            }

        private fun logClientMessage(message: String) {
            Logger.checkAndLogMessage(message)
        }

        /**
         * Sets the user-agent, referer and service headers on each outgoing request.
         */
        internal class HeaderInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val requestBuilder = request.newBuilder()
                try {
                    requestBuilder.header(
                        "user-agent",
                        SdkInfo.UserAgent.getUserAgent()
                    )
                    // The referer is built once and cached in SdkInfo for later requests.
                    if (TextUtils.isEmpty(SdkInfo.referer)) {
                        SdkInfo.referer = " v1.0.5" + ZohoGCUtil.getReferer()
                    }
                    requestBuilder.header("referer", SdkInfo.referer!!)
                    requestBuilder.header("X-ZOHO-SERVICE", "gc-android-sdk")
                } catch (e: IllegalArgumentException) {
                    // Do Nothing
                }

                return chain.proceed(requestBuilder.build())
            }
        }
    }
}
