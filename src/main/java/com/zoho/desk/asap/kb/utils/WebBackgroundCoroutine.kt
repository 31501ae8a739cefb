/*
 * Applies the theme's accent colour string and dark-mode flag to the article web view's background
 * through its binder.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.DeskCommonUtil

internal class WebBackgroundCoroutine(private val speech: TextToSpeechImpl) {
    fun run() {
        speech.webViewBinder?.setBackGroundColor(
                DeskCommonUtil.getInstance().accentColorString,
                DeskCommonUtil.getInstance().isDarkTheme
        )
    }
}
