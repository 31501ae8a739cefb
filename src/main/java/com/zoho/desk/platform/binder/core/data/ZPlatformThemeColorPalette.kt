package com.zoho.desk.platform.binder.core.data

/** The host's colours by palette name (a ZPColorRGB.rUid), overriding those of the UI data. */
class ZPlatformThemeColorPalette(val colors: Map<String, Int>) {

    class Builder {
        private val colors = LinkedHashMap<String, Int>()

        fun add(name: String, color: Int): Builder {
            colors[name] = color
            return this
        }

        fun build() = ZPlatformThemeColorPalette(LinkedHashMap(colors))
    }
}
