package com.zoho.gc.gc_base;

/**
 * How the chat picks its theme: always dark, always light, or following the system night mode.
 */
public enum ZDThemeType {
    DARK,
    LIGHT,
    SYSTEM
}
