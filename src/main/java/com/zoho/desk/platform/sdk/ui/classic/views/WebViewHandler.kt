/*
 * Implements ZPlatformOnWebViewHandler by passing each call to a ClassicWebView. Most methods
 * forward their arguments unchanged. The two content readers build a script from a JsCommand and
 * run it only once the canvas reports ready.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.webkit.ValueCallback
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler
import com.zoho.desk.platform.sdk.ui.classic.webview.ClassicWebView
import com.zoho.desk.platform.sdk.ui.classic.webview.util.JsCommand
import com.zoho.desk.platform.sdk.ui.classic.webview.util.buildJavascriptCall

internal class WebViewHandler(private val webView: ClassicWebView) : ZPlatformOnWebViewHandler {
    override fun setContent(content: String, flag: Boolean) {
        webView.setContent(content, flag)
    }

    override fun setZoomEnable(enabled: Boolean) {
        webView.setZoomEnable(enabled)
    }

    override fun setHint(hint: String) {
        webView.setHint(hint)
    }

    override fun setBaseURL(baseURL: String) {
        webView.setBaseUrl(baseURL)
    }

    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        webView.evaluateJavascript(script, callback)
    }

    override fun getContent(resultCallback: ValueCallback<String>) {
        // When the canvas is not ready nothing is evaluated and resultCallback is never called, so
        // the caller gets no reply at all rather than an empty string.
        if (webView.isCanvasReady) {
            webView.evaluateJavascript(buildJavascriptCall(JsCommand.GET_CONTENT), resultCallback)
        }
    }

    override fun getPlainText(resultCallback: ValueCallback<String>) {
        // Follows the same readiness rule as getContent; only the command differs.
        if (webView.isCanvasReady) {
            webView.evaluateJavascript(buildJavascriptCall(JsCommand.GET_PLAIN_TEXT), resultCallback)
        }
    }

    override fun addJavascriptInterface(javascriptInterface: Any, name: String) {
        webView.addJavascriptInterface(javascriptInterface, name)
    }
}
