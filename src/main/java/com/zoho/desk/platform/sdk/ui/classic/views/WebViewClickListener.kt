package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.View
import com.zoho.desk.platform.sdk.ui.classic.webview.WebViewComponent

/**
 * A tap on a platform web view.
 */
class WebViewClickListener(private val target: WebViewComponent) : View.OnClickListener {
    override fun onClick(view: View) {
        ViewClickHandlers.onWebViewClick(target,view)
    }
}
