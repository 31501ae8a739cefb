/*
 * Small chat helpers live here. One opens a URL in a com.android.chrome custom tab and falls back
 * to a plain VIEW intent. Others format byte counts and validate EMAIL and URL input, with
 * matching localized error labels. A link movement method hands tapped URLs to a callback. All
 * launch failures are caught, so callers get no error when nothing can open a link.
 */
package com.zoho.desk.conversation.chat.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.pow

internal object ZDUtil {
    fun openCustomTab(activity: Activity, url: String) {

        val packageName = "com.android.chrome"

        // Text starting with "http" (which includes "https") is parsed as-is. Anything else
        // is prefixed with "https://" and parsed.
        if(url.startsWith("http")) {
            val parsedUri = Uri.parse(url)
            // Custom tab intent with the accent color as toolbar color. Forcing the alpha byte to
            // 0xff keeps the toolbar opaque, e.g. accent 0x80FF5722 becomes 0xFFFF5722.
            val customTabsIntent = customTabsIntent()
            try {
                // Pinning the package makes launch fail when Chrome is absent. The catch then
                // opens a plain VIEW intent, and a failing fallback is swallowed.
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, parsedUri)
            }
            catch(e: java.lang.Exception){
                val parsedIntentUri = Intent(Intent.ACTION_VIEW, parsedUri)
                try {
                    activity.startActivity(parsedIntentUri)
                }
                catch (e: Exception){

                }
            }
        }
        else{
            val uri =  Uri.parse("https://$url")
                .buildUpon()
            // Custom tab intent with the accent color as toolbar color
            val customTabsIntent = customTabsIntent()
            try {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, uri.build())
            }
            catch (e: Exception){
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri.build()))
                }
                catch (e: Exception){

                }
            }
        }
    }

    /** A custom tab (session extra, instant apps) with the accent colour as an opaque toolbar. */
    private fun customTabsIntent(): CustomTabsIntent = CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
            .setToolbarColor(0xff000000.toInt() or ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)).build())
        .setInstantAppsEnabled(true).build()

    fun bytesToMb(bytes: Long): String {
        // Zero or negative sizes give a bare "0" with no unit.
        if (bytes <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups is the floor of the log base 1024 and picks the unit. For example, 1536
        // bytes gives about 1.058, so 1, and 1536/1024 formats as "1.5 KB"; 500 bytes stays "500
        // B". The format keeps at most one decimal and uses grouping.
        val digitGroups = (Math.log10(bytes.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(bytes / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Empty input always fails. The type match is exact and case-sensitive, and any type other
     * than EMAIL or URL passes once the value is non-empty.
     */
    fun inputValidation(value: String, type: String): Boolean {

        if (value.isEmpty()) return false

        if (type.equals("EMAIL")) return isValidEmail(value)

        if (type.equals("URL")) return isValidUrl(value)

        return true
    }

    fun isValidEmail(str: String?): Boolean {
        val EMAIL_PATTERN = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$")
        return if (str == null) false else EMAIL_PATTERN.matcher(str).matches()
    }

    fun isValidUrl(url: String?): Boolean {
        val pattern: Pattern = Pattern.compile(
                "^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\+=&amp;%\\$#_@]*)?" + "$"
        )
        val matcher: Matcher = pattern.matcher(url)
        return matcher.matches()
    }

    /**
     * Returns an empty string for valid input and for unchecked types. Unlike inputValidation it
     * does not return early on empty text, so an empty EMAIL value gets the email error label.
     */
    fun validationErrorMessage(value: String, type: String): String {

        if (type.equals("EMAIL")) {
            return if (isValidEmail(value)) "" else ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_VALIDATION)
        }

        if (type.equals("URL")) {
            return if (isValidUrl(value)) "" else ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_VALIDATION)
        }

        return ""
    }

    class ClickableLinkMovementMethod(val callback: LinkClickCallback) : LinkMovementMethod() {
        /**
         * When the finger lifts, the touch point is moved into layout coordinates by subtracting
         * padding and adding scroll, then mapped to a line and a character offset.
         */
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_UP) {
                var x: Int = event.x.toInt()
                var y: Int = event.y.toInt()
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY

                val layout: Layout = widget.layout
                val line: Int = layout.getLineForVertical(y)
                val off: Int = layout.getOffsetForHorizontal(line, x.toFloat())

                // When a URLSpan covers that offset, the first span's url goes to the callback and
                // the event is consumed, so the base class never opens the link. All other touches
                // keep the default handling.
                val link: Array<URLSpan> = buffer.getSpans(off, off, URLSpan::class.java)
                if (link != null && link.isNotEmpty()) {
                    val url: String? = link[0].url
                    callback.onUrlClick(url)
                    return true
                }
            }
            return super.onTouchEvent(widget, buffer, event)
        }

        interface LinkClickCallback {
            fun onUrlClick(url: String?)
        }
    }
}
