/*
 * Declares what a web view item's binder supplies and hears. It receives the view's handler in
 * initialize and may give link and script content. It can also intercept requests or URL loads,
 * where null and false leave the loading to the web view itself.
 */
package com.zoho.desk.platform.binder.core

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler

/** The binder of a web view item: its content, scripts and link handling. */
interface ZPlatformWebViewDataBridge {
    fun initialize(webViewHandler: ZPlatformOnWebViewHandler)
    fun getLinkContent(): String? = null
    fun getScriptContent(): String? = null
    fun onPageFinished() {}
    fun onContentChanged(content: String) {}
    fun onContentLoaded() {}
    fun onFocusChange(hasFocus: Boolean) {}
    fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse? = null
    fun shouldOverrideUrlLoading(request: WebResourceRequest?): Boolean = false
    fun shouldOverrideUrlLoading(url: String?): Boolean = false
}
