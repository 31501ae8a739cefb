package com.zoho.gc.gc_base;

import android.graphics.Color;

/**
 * Utility class for accessing theme colors and their alpha variants.
 *
 * This object helps fetch color values defined in the current theme based on
 * an enumerated key [ZDColorEnum]. It also provides support for applying
 * transparency (alpha) to the fetched color.
 * */
public final class ZDThemeUtil {

    /**
     * Enumeration of supported color keys.
     *
     * These keys correspond to specific UI color properties that can be
     * retrieved from the current theme.
     * */
    public enum ZDColorEnum {
        COLOR_ACCENT,
        TEXT_COLOR_PRIMARY,
        COLOR_ON_PRIMARY,
        LEFT_BUBBLE_COLOR,
        COLOR_PRIMARY,
        COLOR_PRIMARY_DARK,
        WINDOW_BACKGROUND,
        TEXT_COLOR_SECONDARY,
        ICON_TINT,
        DIVIDER,
        LIST_SELECTOR,
        HINT,
        ERROR_COLOR,
        FORM_FIELD_BORDER,
        CONTAINER_COLOR,
        TERTIARY_BACKGROUND
    }

    /**
     * Singleton instance of [ZDThemeUtil].
     *
     * Used to access color utilities globally.
     * */
    public static final ZDThemeUtil INSTANCE = new ZDThemeUtil();

    /**
     * Returns the color of the current theme for the given key,
     * or transparent if the key is null.
     * */
    public static int getColor(ZDColorEnum colorName) {
        // Picks the dark or light theme from the current theme type and night-mode flags.
        ZDTheme currentTheme = ZohoGCUtil.getCurrentThemeBuilder();
        // Fully transparent black. It is returned for a null key and for any key with no case
        // below.
        int mColor = Color.parseColor("#00000000");
        if (colorName == null) {
            return mColor;
        }
        switch (colorName) {
            case COLOR_ACCENT:
                mColor = currentTheme.getColorAccent();
                break;
            case TEXT_COLOR_PRIMARY:
                mColor = currentTheme.getTextColorPrimary();
                break;
            case COLOR_ON_PRIMARY:
                mColor = currentTheme.getColorOnPrimary();
                break;
            case LEFT_BUBBLE_COLOR:
                mColor = currentTheme.getLeftBubbleColor();
                break;
            case COLOR_PRIMARY:
                mColor = currentTheme.getColorPrimary();
                break;
            case COLOR_PRIMARY_DARK:
                mColor = currentTheme.getColorPrimaryDark();
                break;
            case WINDOW_BACKGROUND:
                mColor = currentTheme.getWindowBackground();
                break;
            case TEXT_COLOR_SECONDARY:
                mColor = currentTheme.getTextColorSecondary();
                break;
            case ICON_TINT:
                mColor = currentTheme.getIconTint();
                break;
            case DIVIDER:
                mColor = currentTheme.getDivider();
                break;
            case LIST_SELECTOR:
                mColor = currentTheme.getListSelector();
                break;
            case HINT:
                mColor = currentTheme.getHint();
                break;
            case ERROR_COLOR:
                mColor = currentTheme.getErrorColor();
                break;
            case FORM_FIELD_BORDER:
                mColor = currentTheme.getFormFieldBorder();
                break;
            case CONTAINER_COLOR:
                mColor = currentTheme.getContainerColor();
                break;
            case TERTIARY_BACKGROUND:
                mColor = currentTheme.getTertiaryBackground();
                break;
            // Unreachable for the current constants. A new constant without its own case would
            // fall through to transparent.
            default:
                break;
        }
        return mColor;
    }

    /**
     * Returns a color with the given alpha (transparency).
     *
     * @param colorName The name of the color to fetch.
     * @param alpha The factor applied to the color's own alpha.
     * @return The color with applied transparency.
     * */
    public static int getColorWithAlpha(
            ZDColorEnum colorName,
            float alpha
    ) {
        int getColor = getColor(colorName);
        // The factor scales the colour's existing alpha rather than replacing it. For example,
        // alpha 255 with 0.5 gives 127.5, which rounds to 128. An already transparent colour stays
        // at 0.
        float scaledAlpha = Color.alpha(getColor) * alpha;
        // Math.round would quietly turn NaN into 0, so a NaN factor is rejected here instead.
        if (Float.isNaN(scaledAlpha)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Color.argb(Math.round(scaledAlpha), Color.red(getColor), Color.green(getColor), Color.blue(getColor));
    }
}
