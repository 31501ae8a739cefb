/*
 * Process-wide holder for per-app data and global UI settings, such as theme type, locale and the
 * text-copy flag. It is reached through the companion's lazily created instance.
 */
package com.zoho.desk.platform.sdk.data

import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import java.util.Locale

internal class AppDataRegistry {

    fun appDataFor(appId: String): LazyDataHolder =
        appDataMap.getOrPut(appId) { LazyDataHolder() }

    val appDataMap: HashMap<String, LazyDataHolder> = hashMapOf()
    var flag: Boolean = false
    var themeType: ZPlatformThemeType = ZPlatformThemeType.SYSTEM
    var locale: Locale? = null
    var sdkVersion: Int? = null
    var textCopyEnabled: Boolean = false

    companion object {
        internal var instance: AppDataRegistry? = null

        /** The shared registry, made on first use. */
        fun getInstance(): AppDataRegistry = instance ?: AppDataRegistry().also { instance = it }
    }
}
