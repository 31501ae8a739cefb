/*
 * Builds the light and dark color tables and the font set from an app's ZPApp data, and picks
 * which color table is active. applyUIData rebuilds both tables, then runs updateActiveColors,
 * then replaces the font loader and fills its typefaces. updateActiveColors can also be rerun
 * alone to pick the table again. Colors are keyed by colorUid, and a host palette entry keyed by
 * rUid overrides the RGB values from the data.
 */
package com.zoho.desk.platform.sdk.data

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.graphics.ColorUtils
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.DelegatingUIDataBridge
import com.zoho.desk.platform.sdk.ui.theme.DownloadableFontLoader
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import java.io.File
import java.util.Locale

class ThemeColorCache {

    var lightColors: HashMap<String, ZPlatformColor> = HashMap()
    var darkColors: HashMap<String, ZPlatformColor> = HashMap()
    /**
     * Starts out as the light table and only switches when updateActiveColors runs.
     */
    var activeColors: HashMap<String, ZPlatformColor> = lightColors

    var fontThemeStore: DownloadableFontLoader = DownloadableFontLoader()

    internal fun buildColorMap(
        colors: List<ZPlatformUIProto.ZPColorRGB>,
        bridge: DelegatingUIDataBridge?,
        isDarkTheme: Boolean
    ): HashMap<String, ZPlatformColor> {
        val map = HashMap<String, ZPlatformColor>()
        // Fetched once per theme rather than once per color. With no bridge or no delegate, every
        // color comes from its RGB values.
        val palette = bridge?.delegate?.getThemeColorPalette(isDarkTheme)
        colors.forEach { zpColorRGB ->
            val color = palette?.colors?.get(zpColorRGB.rUid)
                ?: if (zpColorRGB.a == 1f) {
                    Color.rgb(zpColorRGB.r, zpColorRGB.g, zpColorRGB.b)
                } else {
                    ColorUtils.setAlphaComponent(
                        Color.rgb(zpColorRGB.r, zpColorRGB.g, zpColorRGB.b),
                        (zpColorRGB.a * 255).toInt()
                    )
                }

            // If a colorUid repeats, the last entry wins.
            map[zpColorRGB.colorUid] =
                ZPlatformColor(
                    zpColorRGB.rUid,
                    color
                )
        }
        return map
    }

    fun updateActiveColors(context: Context) {
        val appRegistry = AppDataRegistry.instance
            ?: AppDataRegistry().also { AppDataRegistry.instance = it }
        // SYSTEM follows the night bits of the current configuration. DARK and LIGHT ignore the
        // configuration.
        val isDark = when (appRegistry.themeType) {
            ZPlatformThemeType.SYSTEM -> {
                val uiModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                uiModeFlags == Configuration.UI_MODE_NIGHT_YES
            }
            ZPlatformThemeType.DARK -> true
            ZPlatformThemeType.LIGHT -> false
        }
        // If the data defines no dark colors, dark mode falls back to the light table.
        activeColors = if (isDark && darkColors.isNotEmpty()) darkColors else lightColors
    }

    internal fun applyUIData(context: Context, uiData: ZPlatformUIProto.ZPApp, bridge: DelegatingUIDataBridge?) {
        lightColors = buildColorMap(uiData.lightColorsList, bridge, isDarkTheme = false)
        darkColors = buildColorMap(uiData.darkColorsList, bridge, isDarkTheme = true)
        // Must run after both tables are built, since it chooses between them.
        updateActiveColors(context)

        // A fresh loader replaces the old one, so typefaces from earlier data are not kept.
        val fontLoader = DownloadableFontLoader()
        fontThemeStore = fontLoader
        val fontStyles = uiData.fontStylesList

        fontLoader.fontStyles.clear()
        fontLoader.typefaces.clear()

        fontLoader.fontStyles.addAll(fontStyles)

        fontStyles.forEach { style ->
            val weight = style.fontWeight

            // A font from the host bridge takes precedence. A null result leaves the entry empty,
            // so the file fallback below runs.
            fontLoader.typefaces[weight] = bridge?.getFont(weight)

            if (fontLoader.typefaces[style.fontWeight] == null) {
                if (fontLoader.typefaces[weight] == null) {
                    // The weight name is lowercased with the English locale, so the file name does
                    // not change with the device language.
                    val file = File(context.filesDir, "roboto-${weight.name.lowercase(Locale.ENGLISH)}.ttf")
                    try {
                        val typeface =
                            if (file.exists() && file.length() != 0L) Typeface.createFromFile(file)
                            else fontLoader.downloadTypeface(context, "roboto", weight, context, file)
                        // A null typeface leaves this weight without an entry.
                        typeface?.also {
                            fontLoader.typefaces[weight] = typeface
                        }
                    } catch (e: Exception) {
                        // Deleting the file on any error stops a partial or unreadable font from
                        // being reused on the next load.
                        file.delete()
                    }

                }
            }
        }
    }

    /**
     * Pairs a color's resource uid with its resolved ARGB int, which stays mutable.
     */
    data class ZPlatformColor(
        val rUid: String,
        var rgbColorInt: Int
    )
}
