package com.zoho.desk.platform.sdk.ui.classic.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zoho.desk.platform.binder.core.ZPlatformWebViewDataBridge
import org.json.JSONObject

/**
 * A web view item: shows the HTML its binder sets, and asks the binder about links and requests.
 * isCanvasReady is true once the content has loaded.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class ClassicWebView(context: Context, private val bridge: ZPlatformWebViewDataBridge?, private val onLoaded: () -> Unit) : WebView(context) {

    var isCanvasReady = false
        private set
    private var baseUrl: String? = null
    private var hint: String? = null
    private val head = (bridge?.getLinkContent() ?: "") + (bridge?.getScriptContent()?.let { "<script>$it</script>" } ?: "")

    init {
        settings.javaScriptEnabled = true
        // an editable page hands each edit to the binder (on the main thread)
        addJavascriptInterface(object {
            @JavascriptInterface
            fun onContentChanged(html: String) {
                post { bridge?.onContentChanged(html) }
            }
        }, "ZPlatformEditor")
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                isCanvasReady = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                isCanvasReady = true
                bridge?.onPageFinished()
                bridge?.onContentLoaded()
                onLoaded()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
                bridge?.shouldOverrideUrlLoading(request) ?: false

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = bridge?.shouldOverrideUrlLoading(url) ?: false

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
                bridge?.shouldInterceptRequest(request)
        }
    }

    /** Shows the HTML (in a page headed by the binder's links and script); editable content can be typed in. */
    fun setContent(content: String, editable: Boolean) {
        val body = if (content.isEmpty() && hint != null) "<div style=\"color:gray\">$hint</div>" else content
        // a loaded page takes the content in place (a new page would finish again, and its binder set the content again)
        if (isCanvasReady) {
            evaluateJavascript("document.body.innerHTML=${JSONObject.quote(body)};document.body.contentEditable=$editable", null)
            return
        }
        loadDataWithBaseURL(baseUrl, "<html><head>$head</head><body oninput=\"ZPlatformEditor.onContentChanged(this.innerHTML)\"${if (editable) " contenteditable=\"true\"" else ""}>$body</body></html>", "text/html", "utf-8", null)
    }

    fun setZoomEnable(enabled: Boolean) {
        settings.setSupportZoom(enabled)
        settings.builtInZoomControls = enabled
        settings.displayZoomControls = false
    }

    fun setHint(hint: String) {
        this.hint = hint
    }

    fun setBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }
}
