package com.zoho.desk.platform.sdk.ui.classic.webview.util

import android.graphics.Color

/**
 * Converts a color integer to a lowercase hex string in `#RRGGBB` format.
 * Transparent colors are returned as `#00000000`.
 *
 * @param color The Android color integer to convert.
 * @return A hex string representation (e.g. `#ff0000`).
 */
internal fun Int.toHexColor(): String {
    // Dropping the first two hex digits removes the alpha byte, e.g. 0xFFFF0000 gives "ffff0000"
    // and then "#ff0000".
    return if (this == Color.TRANSPARENT) "#00000000" else "#${Integer.toHexString(this).padStart(8, '0').substring(2)}"
}


/**
 * Builds a JavaScript `javascript:` URI that invokes the specified [JsCommand] with the given parameters.
 *
 * @param method The [JsCommand] whose [JsCommand.jsFunction] name will be called.
 * @param params Optional varargs parameters to pass to the JS function.
 * @return A `javascript:functionName(param1,param2)` string ready for [android.webkit.WebView.loadUrl].
 */
internal fun buildJavascriptCall(method: JsCommand, vararg params: Any): String {
    return buildString {
        append("javascript:")
        append(method.jsFunction)
        append("(")
        // Each parameter is written with toString() and no quoting, so string arguments must
        // already be valid JavaScript literals.
        params.joinTo(buffer = this, separator = ",") { it.toString() }
        append(")")
    }
}
