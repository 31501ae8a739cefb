/*
 * Caches the user agent and referer strings that request headers use. getUserAgent fills its cache
 * on first use.
 */
package com.zoho.gc.gc_base

import android.os.Build
import android.text.TextUtils

internal object SdkInfo {
    internal var userAgent: String? = null
    internal var referer: String? = null

    object UserAgent {
        internal fun getUserAgent(): String {
            // Uses the system http.agent property first, and builds a string from device build
            // fields only when that is empty.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = System.getProperty("http.agent")
                if (TextUtils.isEmpty(userAgent)) {
                    userAgent =
                        "(Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "Build/" + Build.DISPLAY + ")"
                }
            }
            return userAgent!!
        }
    }
}
