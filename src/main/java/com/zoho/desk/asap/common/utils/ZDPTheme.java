/*
 * Holds one fixed palette of fourteen colours plus a dark-mode flag, and Builder is its only
 * source. The Builder constructor picks every default from its darkMode flag, and build() copies
 * those values into a new ZDPTheme whose fields are all final. DeskCommonUtil builds one light and
 * one dark instance when it is created and hands out whichever isDarkTheme() selects. Callers read
 * the colours through the getters.
 */
package com.zoho.desk.asap.common.utils;

import android.graphics.Color;

/** The portal's colours for one theme (light or dark); the UI data's palette names map to them. */
public class ZDPTheme {
    private final boolean darkMode;
    private final int colorPrimary, colorPrimaryDark, colorAccent, colorOnPrimary, windowBackground, itemBackground,
            textColorPrimary, textColorSecondary, iconTint, divider, listSelector, hint, formFieldBorder, errorColor;

    /**
     * The constructor is private, so Builder.build() is the only way to make an instance; it
     * copies each of the Builder's values field for field.
     */
    private ZDPTheme(Builder b) {
        darkMode = b.darkMode;
        colorPrimary = b.colorPrimary;
        colorPrimaryDark = b.colorPrimaryDark;
        colorAccent = b.colorAccent;
        colorOnPrimary = b.colorOnPrimary;
        windowBackground = b.windowBackground;
        itemBackground = b.itemBackground;
        textColorPrimary = b.textColorPrimary;
        textColorSecondary = b.textColorSecondary;
        iconTint = b.iconTint;
        divider = b.divider;
        listSelector = b.listSelector;
        hint = b.hint;
        formFieldBorder = b.formFieldBorder;
        errorColor = b.errorColor;
    }

    public boolean isDarkMode() { return darkMode; }
    public int getColorPrimary() { return colorPrimary; }
    public int getColorPrimaryDark() { return colorPrimaryDark; }
    public int getColorAccent() { return colorAccent; }
    public int getColorOnPrimary() { return colorOnPrimary; }
    public int getWindowBackground() { return windowBackground; }
    public int getItemBackground() { return itemBackground; }
    public int getTextColorPrimary() { return textColorPrimary; }
    public int getTextColorSecondary() { return textColorSecondary; }
    public int getIconTint() { return iconTint; }
    public int getDivider() { return divider; }
    public int getListSelector() { return listSelector; }
    public int getHint() { return hint; }
    public int getFormFieldBorder() { return formFieldBorder; }
    public int getErrorColor() { return errorColor; }

    /** The default colours of the light or the dark theme. */
    public static class Builder {
        private final boolean darkMode;
        private final int colorPrimary, colorPrimaryDark, colorAccent, colorOnPrimary, windowBackground, itemBackground,
                textColorPrimary, textColorSecondary, iconTint, divider, listSelector, hint, formFieldBorder, errorColor;

        /**
         * Each colour depends only on the darkMode flag, and colorOnPrimary is white in both
         * themes. Color.rgb sets full alpha, which is why DeskCommonUtil's getAccentColorString
         * masks it off: the light accent rgb(0x1E, 0x6F, 0xD9) becomes "#1E6FD9".
         */
        public Builder(boolean darkMode) {
            this.darkMode = darkMode;
            colorPrimary = darkMode ? Color.rgb(0x21, 0x21, 0x21) : Color.rgb(0x1E, 0x5A, 0xA8);
            colorPrimaryDark = darkMode ? Color.rgb(0x12, 0x12, 0x12) : Color.rgb(0x14, 0x42, 0x80);
            colorAccent = darkMode ? Color.rgb(0x5C, 0x9D, 0xF2) : Color.rgb(0x1E, 0x6F, 0xD9);
            colorOnPrimary = Color.WHITE;
            windowBackground = darkMode ? Color.rgb(0x12, 0x12, 0x12) : Color.rgb(0xF2, 0xF4, 0xF7);
            itemBackground = darkMode ? Color.rgb(0x24, 0x24, 0x24) : Color.WHITE;
            textColorPrimary = darkMode ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.rgb(0x21, 0x21, 0x21);
            textColorSecondary = darkMode ? Color.rgb(0xAA, 0xAA, 0xAA) : Color.rgb(0x6B, 0x6B, 0x6B);
            iconTint = darkMode ? Color.rgb(0xCC, 0xCC, 0xCC) : Color.rgb(0x55, 0x55, 0x55);
            divider = darkMode ? Color.rgb(0x3A, 0x3A, 0x3A) : Color.rgb(0xDD, 0xDD, 0xDD);
            listSelector = darkMode ? Color.rgb(0x33, 0x3D, 0x4D) : Color.rgb(0xE3, 0xEE, 0xFB);
            hint = darkMode ? Color.rgb(0x88, 0x88, 0x88) : Color.rgb(0x9E, 0x9E, 0x9E);
            formFieldBorder = darkMode ? Color.rgb(0x55, 0x55, 0x55) : Color.rgb(0xC4, 0xC4, 0xC4);
            errorColor = darkMode ? Color.rgb(0xEF, 0x6C, 0x6C) : Color.rgb(0xD3, 0x2F, 0x2F);
        }

        /**
         * Builder has no setters, so two builds with the same flag give the same palette.
         */
        public ZDPTheme build() {
            return new ZDPTheme(this);
        }
    }
}
