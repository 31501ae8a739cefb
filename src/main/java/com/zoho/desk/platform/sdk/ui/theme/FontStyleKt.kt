/*
 * Helpers that look up a font style's cached typeface, match a text style to its font style, and
 * resolve a color label to an ARGB int. The "{$dynamic}" label passes the caller's dynamic color
 * through.
 */
package com.zoho.desk.platform.sdk.ui.theme

import android.graphics.Typeface
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.data.ThemeColorCache

internal fun ZPlatformUIProto.ZPFontStyle.resolveTypeface(cache: ThemeColorCache?): Typeface? {
    val theme = cache?.fontThemeStore ?: return null
    return theme.typefaces[this.fontWeight]
}

internal fun ZPlatformUIProto.ZPTextStyle?.findFontStyle(cache: ThemeColorCache?): ZPlatformUIProto.ZPFontStyle? {
    val store = cache?.fontThemeStore ?: return null
    // A null receiver compares against a null id.
    return store.fontStyles.find { it.fontStyleUid == this?.fontStyleId }
}

internal fun resolveDynamicColor(staticColorId: String?, colorTheme: ThemeColorCache?, dynamicColor: Int? = null): Int? {
    // A null or empty id returns null before any lookup.
    val colorLabel = staticColorId.takeIf { !it.isNullOrEmpty() } ?: return null
    if (colorLabel == "{\$dynamic}") {
        return dynamicColor
    }
    return colorTheme?.activeColors?.get(colorLabel)?.rgbColorInt
}

