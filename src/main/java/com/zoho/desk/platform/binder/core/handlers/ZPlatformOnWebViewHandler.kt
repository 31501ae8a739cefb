/*
 * Declares what a web view binder can do to its web view: set content, hint, base URL and zoom,
 * run scripts, read content back and expose objects to scripts.
 */
package com.zoho.desk.platform.binder.core.handlers

import android.webkit.ValueCallback

/** What a web view binder asks of its web view. */
interface ZPlatformOnWebViewHandler {
    fun setContent(content: String, flag: Boolean)
    fun setZoomEnable(enabled: Boolean)
    fun setHint(hint: String)
    fun setBaseURL(baseURL: String)
    fun evaluateJavascript(script: String, callback: ValueCallback<String>? = null)
    fun getContent(resultCallback: ValueCallback<String>)
    fun getPlainText(resultCallback: ValueCallback<String>)
    fun addJavascriptInterface(javascriptInterface: Any, name: String)
}
