package com.zoho.desk.platform.sdk.ui.theme

/** Which colours the platform draws with: the system's night mode, or always dark or light. */
enum class ZPlatformThemeType {
    SYSTEM,
    DARK,
    LIGHT
}
