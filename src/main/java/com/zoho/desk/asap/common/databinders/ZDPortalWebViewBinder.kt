/*
 * Connects a platform web view to portal HTML. It supplies the stylesheet and script tags to
 * inject, loads the content when the page finishes, and passes JavaScript results back to Kotlin
 * lambdas. initialize must run first because it stores the handler; before that, every call that
 * evaluates JavaScript does nothing. Requests for plain text, highlighting or word counts store
 * the caller's callback in a field and then run a page function. The JavaScriptBridge, registered
 * as "ThreadContent", later invokes that stored callback. The dark theme setting from
 * DeskCommonUtil adds extra CSS, extra scripts and a readability pass after loading.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformWebViewDataBridge
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler
import androidx.core.text.TextUtilsCompat
import org.json.JSONObject
import java.util.Locale

/**
 * content is mutable so updateContent can replace it. handleBlockQuote switches loading to the
 * page's setThreadContent function. isEditable turns zoom off. hint is a string resource id.
 * onContentChange receives edited content after its leading blank markup is stripped.
 */
class ZDPortalWebViewBinder(private val context: Context, private var content: String?,
                            private val handleBlockQuote: Boolean = false, private val isEditable: Boolean = false,
                            private val cssLink: String? = null,
                            private val hint: Int? = null,
                            private val onContentChange: (content: String) -> Unit = {},
                            private val onContentLoadedCallback: () -> Unit = {}) : ZPlatformWebViewDataBridge {

    // Set true in onPageFinished and never reset. getContentAfterTagRemoval checks it.
    private var pageLoaded: Boolean = false
    private var webViewHandler: ZPlatformOnWebViewHandler? = null
    // Replaced with "rtl" in initialize for right-to-left locales, then passed to setLayoutDir
    // once the page finishes.
    private var direction: String = "ltr"
    // Each of these fields holds only the callback of the latest request of its kind, so a new
    // request replaces any earlier one that has not been answered yet.
    private var onContentChangeAfterTagRemoval: (content: String) -> Unit = { }
    private var plainTextCallback: (plainTxt: String, html: String) -> Unit = { _, _ -> }
    private var totalWordCount : (matchedCount: Int, totalWordCount: Int) -> Unit = {_, _ ->}
    private var corrdinates : (left: Int, tp: Int, html: String) -> Unit = {_, _, _ ->}

    // The base stylesheet always comes first, then the dark theme sheet, and the caller's cssLink
    // last. On equal specificity, later rules win.
    override fun getLinkContent(): String? {
        var link = "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/zdp_webview_style.css' />"
        if (isDarkThemeEnhancementAllowed()) {
            link += "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/webview_dark_theme.css' />\n"
        }
        if(cssLink != null) {
            link += "<link type='text/css' rel='stylesheet' href='${cssLink}' />\n"
        }
        return link
    }

    override fun initialize(webViewHandler: ZPlatformOnWebViewHandler) {
        this.webViewHandler = webViewHandler
        hint?.let {
            val content = DeskCommonUtil.getInstance().getString(context, it)
            webViewHandler.setHint(content)
        }
        val locale: Locale? = DeskCommonUtil.getInstance().getLocale()
        if (locale != null) {
            // 1 is the right-to-left layout direction
            direction = if (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1) "rtl" else direction
        }
        webViewHandler.setZoomEnable(!isEditable)
        // The portal domain becomes the page's base URL.
        val domainFromResponse = ZohoDeskAPIImpl.getDomainFromResponse(context)
        webViewHandler.setBaseURL(domainFromResponse)
        // Page scripts use the name "ThreadContent" to reach the JavaScriptBridge methods.
        webViewHandler.addJavascriptInterface(JavaScriptBridge(), "ThreadContent")
    }

    override fun onPageFinished() {
        super.onPageFinished()
        pageLoaded = true
        // setLayoutDir is the inline function that getScriptContent adds, so this call depends on
        // those scripts being injected.
        webViewHandler?.evaluateJavascript("javascript:setLayoutDir('$direction')")
        if (isDarkThemeEnhancementAllowed()) {
            webViewHandler?.evaluateJavascript("javascript:hideTheContentUntilLoad()")
        }
        if(handleBlockQuote) {
            // JSONObject.quote escapes the HTML into a JavaScript string literal, and a null
            // content becomes an empty literal. The second argument tells the page whether the
            // dark theme applies.
            webViewHandler?.evaluateJavascript("javascript:setThreadContent(${JSONObject.quote(content)}, ${isDarkThemeEnhancementAllowed()})")
        }
        else{
            // A null content is loaded as an empty string.
            webViewHandler?.setContent(content?: "", true)
        }
    }

    private fun isDarkThemeEnhancementAllowed(): Boolean {
        return DeskCommonUtil.getInstance().isDarkTheme
    }

    // The callback is stored before the script runs, because the page answers asynchronously
    // through onPlainTextFetched.
    fun getAsPlainText(text : String, onPlainTextFetched :(plainTxt: String, html: String) -> Unit) {
        plainTextCallback = onPlainTextFetched
        webViewHandler?.evaluateJavascript("javascript:getPlainText(" + JSONObject.quote(text) + ")")
    }

    // This acts only when the dark theme is on and the page has loaded. Otherwise onNoChange runs
    // at once. The cleaned HTML arrives later through the bridge's onContentChangeAfterTagRemoval.
    fun getContentAfterTagRemoval(onContentChange : (content : String) -> Unit = {}, onNoChange : () -> Unit = {}) {
        if (isDarkThemeEnhancementAllowed() && pageLoaded) {
            onContentChangeAfterTagRemoval = onContentChange
            webViewHandler?.evaluateJavascript("javascript:removeUnwantedClass()")
        }
        else {
            onNoChange()
        }
    }

    // With the dark theme on and handleBlockQuote set, the order is zdp_webview_script.js, then
    // webview_dark_theme.js, then zdp_webview_plaintxt.js, then the inline setLayoutDir block.
    override fun getScriptContent(): String? {
        var scripts = ""
        scripts += "\n<script type='text/javascript' src='file:///android_asset/js/zdp_webview_plaintxt.js'></script>\n"
        scripts += "<script>\nfunction setLayoutDir(direction){\n" +
                "        rootDiv = document.getElementsByTagName(\"body\")[0];\n" +
                "        rootDiv.style.direction = direction;\n" +
                "        }\n" +
                "</script>\n"
        if (isDarkThemeEnhancementAllowed()) {
            scripts = "<script type='text/javascript' src='file:///android_asset/js/webview_dark_theme.js'></script>\n" + scripts
        }
        return if(handleBlockQuote) {
            "<script type='text/javascript' src='file:///android_asset/js/zdp_webview_script.js'></script>$scripts"
        } else {
            scripts
        }
    }

    // With highlight set to true the page's highlight function runs, and with false
    // removeHighLight runs. Coordinates come back through wordCoordinates.
    fun highLightText(contentToHighLight : String, highlight : Boolean, callback : (left: Int, top: Int, content: String) -> Unit) {
        corrdinates = callback
        webViewHandler?.evaluateJavascript((if(highlight) "javascript:highlight(" else "javascript:removeHighLight(")+ JSONObject.quote(contentToHighLight)+")")
    }

    // occurance is passed unquoted as a number. Counts come back through the bridge's
    // totalWordCount.
    fun highLightWords(contentToHighLight: String, occurance: Int, totalWords : (matchedCount: Int, totalWordCount: Int) -> Unit) {
        totalWordCount = totalWords
        webViewHandler?.evaluateJavascript("javascript:highlightMatchedWords(" + JSONObject.quote(contentToHighLight) + "," + occurance + ")")
    }

    override fun onContentChanged(content: String) {
        super.onContentChanged(content)
        try {
            // Strip leading blank markup before reporting the change
            var contentChange = content.trim()
            while (true) {
                // The loop strips one leading blank token per pass and trims again, so it always
                // ends. Each pass shortens the string, and it stops once no prefix matches.
                // Example: " &nbsp;<div><br></div>Hi" becomes "Hi".
                if (
                    contentChange.indexOf("&nbsp;") == 0 ||
                    contentChange.indexOf("<div><br></div>") == 0 ||
                    contentChange.indexOf("<div>&nbsp;") == 0 ||
                    contentChange.indexOf("</div>") == 0
                ) {
                    // The branches are checked in the same order as the condition above.
                    // "<div>&nbsp;" has no branch of its own, so it is reached only through else.
                    val tag = when {
                        contentChange.indexOf("&nbsp;") == 0 -> {
                            "&nbsp;"
                        }
                        contentChange.indexOf("<div><br></div>") == 0 -> {
                            "<div><br></div>"
                        }
                        contentChange.indexOf("</div>") == 0 -> {
                            "</div>"
                        }
                        else -> "<div>&nbsp;"
                    }
                    contentChange = contentChange.removePrefix(tag).trim()
                } else {
                    break
                }
            }
            // If the cleanup throws, the catch below reports the untouched content instead.
            onContentChange(contentChange)
        } catch (e : Exception) {
            onContentChange(content)
        }
    }

    // With the dark theme on, onContentLoadedCallback is deferred until the page calls the
    // bridge's onContentLoaded after enhanceReadabilityForDarkTheme. Otherwise it runs
    // immediately.
    override fun onContentLoaded() {
        super.onContentLoaded()
        if (isDarkThemeEnhancementAllowed()) {
            webViewHandler?.evaluateJavascript("javascript:enhanceReadabilityForDarkTheme()")
        }
        else {
            onContentLoadedCallback()
        }
    }

    override fun onFocusChange(hasFocus: Boolean) {
        super.onFocusChange(hasFocus)
    }

    fun setBackGroundColor(color : String, isReverse : Boolean) {
        webViewHandler?.let {
            it.evaluateJavascript("javascript:setBackgroundColor(${JSONObject.quote(color)},$isReverse)")
        }
    }

    override fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        return super.shouldInterceptRequest(request)
    }

    // Every link is handed to an external ACTION_VIEW activity. NEW_TASK is needed when context is
    // not an Activity. Returning true keeps the web view from loading the link itself. If
    // startActivity throws, for example because no app can handle the URL, the default handling is
    // used.
    override fun shouldOverrideUrlLoading(request: WebResourceRequest?): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, request?.url)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            super.shouldOverrideUrlLoading(request)
        }
    }

    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        return super.shouldOverrideUrlLoading(url)
    }

    // Storing the new content means a later onPageFinished reloads it rather than the old text. It
    // is also pushed right away if initialize has already run.
    fun updateContent(updatedContent : String) {
        content = updatedContent
        webViewHandler?.setContent(updatedContent, true)
    }

    // Methods marked @JavascriptInterface are called by WebView on a background thread, not the
    // main thread, so the stored callbacks run there.
    inner class JavaScriptBridge {
        @JavascriptInterface
        fun onContentChangeAfterTagRemoval(html: String) {
            // The call is qualified with the outer class so it invokes the outer callback field
            // instead of recursing into this method of the same name.
            this@ZDPortalWebViewBinder.onContentChangeAfterTagRemoval(html)
        }

        @JavascriptInterface
        fun onContentLoaded() {
            onContentLoadedCallback()
        }

        @JavascriptInterface
        fun onPlainTextFetched(plainText : String, originalHtml : String) {
            plainTextCallback(plainText, originalHtml)
        }

        @JavascriptInterface
        fun wordCoordinates(offsetLeft : Int, offsetTop : Int, str : String) {
            corrdinates(offsetLeft, offsetTop, str)
        }

        @JavascriptInterface
        fun totalWordCount(occ : Int, totalCnt :Int) {
            // This is qualified for the same reason, because the method name matches the outer
            // totalWordCount field.
            this@ZDPortalWebViewBinder.totalWordCount(occ, totalCnt)
        }
    }

}
