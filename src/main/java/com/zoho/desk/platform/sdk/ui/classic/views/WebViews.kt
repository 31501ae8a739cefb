package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.View
import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindEventListener
import com.zoho.desk.platform.sdk.ui.classic.toLayoutParams
import com.zoho.desk.platform.sdk.ui.classic.webview.ClassicWebView

/**
 * Adds a web view item: its binder (the view data's webViewDataBridge) fills it through a web view
 * handler; the screen's binder hears when the content has loaded.
 */
internal fun ZPlatformUIProto.ZPItem.addWebView(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    val data = uiData(key)
    val bridge = data?.webViewDataBridge
    val webView = ClassicWebView(parent.context, bridge) {
        componentListener?.zPlatformInputActionBridge?.onWebContentLoaded(recordId, key)
    }
    webView.layoutParams = webView.toLayoutParams(itemSizeAttribute, parent)
    webView.visibility = if (data?.isHide ?: style.isHide) View.GONE else View.VISIBLE
    bridge?.initialize(WebViewHandler(webView))
    webView.setContent("", false)
    webView.bindEventListener(key, componentListener, recordId) {
        webView.visibility = if (it.isHide) View.GONE else View.VISIBLE
    }
    parent.addView(webView)
}
