package com.zoho.desk.platform.sdk

import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import java.util.Locale

/**
 * ZPlatformConfiguration class
 */
object ZPlatformConfiguration {

    /**
     * Function to apply ThemeResource at activity level
     */
    fun setThemeResource(themeResId: Int?) {
        // The id is stored in the sdkVersion field. ZPlatformMainActivity applies it with setTheme
        // before super.onCreate, and null leaves the declared theme.
        AppDataRegistry.getInstance().sdkVersion = themeResId
    }

    /**
     * Function to update locale of platform
     */
    fun setLocale(locale: Locale?) {
        AppDataRegistry.getInstance().locale = locale
    }

    /**
     * Function to disable local logs
     */
    fun disableLogs() {
        // Both log toggles write the same shared flag.
        AppDataRegistry.getInstance().flag = false
    }

    /**
     * Function to enable local logs
     */
    fun enableLogs() {
        AppDataRegistry.getInstance().flag = true
    }

    /**
     * Function to apply specific static theme from platform
     */
    fun setThemeType(themeType: ZPlatformThemeType) {
        AppDataRegistry.getInstance().themeType = themeType
    }
}
