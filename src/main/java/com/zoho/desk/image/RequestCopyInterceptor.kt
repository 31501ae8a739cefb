package com.zoho.desk.image

import fg.c0_2
import fg.d0
import fg.r_2
import fg.s_2
import fg.t_2
import fg.y_2
import kg.g_2
import java.util.Collections
import java.util.LinkedHashMap

internal object RequestCopyInterceptor : t_2 {

    // Proceeds with a fresh copy of the incoming request
    override fun a(chain: g_2): d0 {
        val request = chain.f
        val method = request.c
        val body: c0_2? = request.e
        val requestTags = request.f
        val tags = if (requestTags.isEmpty()) LinkedHashMap<Class<*>, Any>() else requestTags.toMutableMap()
        val headersBuilder: r_2.a_2 = request.d.e()
        // A missing url aborts the chain with IllegalStateException.
        val url: s_2 = request.b ?: throw IllegalStateException("url == null")
        val headers: r_2 = headersBuilder.d()
        // Copying into a new unmodifiable LinkedHashMap shields the new request from later edits
        // to tags. No tags gives emptyMap().
        val immutableTags: Map<Class<*>, Any> = if (tags.isEmpty()) {
            emptyMap()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        return chain.c(y_2(url, method, headers, body, immutableTags))
    }
}
