/*
 * Holds one set of chat colours as packed ARGB ints, together with a dark-mode flag. Builder
 * starts from one of two default sets, chosen by the flag given to its constructor. Its setters
 * replace single colours, and build copies the current values into a new ZDTheme. A theme already
 * built is not affected by later setter calls, since every int is copied when it is built.
 */
package com.zoho.gc.gc_base;

import android.graphics.Color;

/**
 * The chat's colours, light or dark; made with {@link Builder}, read through {@link ZDThemeUtil}.
 */
public final class ZDTheme {
    /**
     * Every field is final and set once from the Builder, so a theme never changes after build;
     * the getters simply return them.
     */
    private final boolean darkMode;
    private final int colorPrimary;
    private final int colorPrimaryDark;
    private final int colorAccent;
    private final int colorOnPrimary;
    private final int windowBackground;
    private final int leftBubbleColor;
    private final int textColorPrimary;
    private final int textColorSecondary;
    private final int iconTint;
    private final int divider;
    private final int listSelector;
    private final int hint;
    private final int formFieldBorder;
    private final int errorColor;
    private final int containerColor;
    private final int tertiaryBackground;

    /**
     * Private, so Builder.build is the only way in; it passes the builder itself.
     */
    private ZDTheme(Builder b) {
        darkMode = b.darkMode;
        colorPrimary = b.colorPrimary;
        colorPrimaryDark = b.colorPrimaryDark;
        colorAccent = b.colorAccent;
        colorOnPrimary = b.colorOnPrimary;
        windowBackground = b.windowBackground;
        leftBubbleColor = b.leftBubbleColor;
        textColorPrimary = b.textColorPrimary;
        textColorSecondary = b.textColorSecondary;
        iconTint = b.iconTint;
        divider = b.divider;
        listSelector = b.listSelector;
        hint = b.hint;
        formFieldBorder = b.formFieldBorder;
        errorColor = b.errorColor;
        containerColor = b.containerColor;
        tertiaryBackground = b.tertiaryBackground;
    }

    public boolean isDarkMode() { return darkMode; }
    public int getColorPrimary() { return colorPrimary; }
    public int getColorPrimaryDark() { return colorPrimaryDark; }
    public int getColorAccent() { return colorAccent; }
    public int getColorOnPrimary() { return colorOnPrimary; }
    public int getWindowBackground() { return windowBackground; }
    public int getLeftBubbleColor() { return leftBubbleColor; }
    public int getTextColorPrimary() { return textColorPrimary; }
    public int getTextColorSecondary() { return textColorSecondary; }
    public int getIconTint() { return iconTint; }
    public int getDivider() { return divider; }
    public int getListSelector() { return listSelector; }
    public int getHint() { return hint; }
    public int getFormFieldBorder() { return formFieldBorder; }
    public int getErrorColor() { return errorColor; }
    public int getContainerColor() { return containerColor; }
    public int getTertiaryBackground() { return tertiaryBackground; }

    /** Starts from the light or dark defaults; each setter replaces one colour. */
    public static final class Builder {
        /**
         * Fixed at construction with no setter, so switching modes takes a new Builder, which also
         * resets every colour to that mode's defaults.
         */
        private final boolean darkMode;
        private int colorPrimary;
        private int colorPrimaryDark;
        private int colorAccent;
        /**
         * The one default that does not depend on darkMode: both modes start with white.
         */
        private int colorOnPrimary = Color.WHITE;
        private int windowBackground;
        private int leftBubbleColor;
        private int textColorPrimary;
        private int textColorSecondary;
        private int iconTint;
        private int divider;
        private int listSelector;
        private int hint;
        private int formFieldBorder;
        private int errorColor;
        private int containerColor;
        private int tertiaryBackground;

        public Builder(boolean isDarkMode) {
            darkMode = isDarkMode;
            // Each default is chosen by the flag: new Builder(true) takes the first string of each
            // pair, and new Builder(false) takes the second.
            colorPrimary = Color.parseColor(isDarkMode ? "#1F2A38" : "#1565C0");
            colorPrimaryDark = Color.parseColor(isDarkMode ? "#121A24" : "#0D47A1");
            colorAccent = Color.parseColor(isDarkMode ? "#42A5F5" : "#1E88E5");
            windowBackground = Color.parseColor(isDarkMode ? "#121212" : "#FFFFFF");
            leftBubbleColor = Color.parseColor(isDarkMode ? "#2C2C2C" : "#EEF1F5");
            textColorPrimary = Color.parseColor(isDarkMode ? "#F2F2F2" : "#212121");
            textColorSecondary = Color.parseColor(isDarkMode ? "#B0B0B0" : "#616161");
            iconTint = Color.parseColor(isDarkMode ? "#CFCFCF" : "#5F6368");
            divider = Color.parseColor(isDarkMode ? "#3A3A3A" : "#E0E0E0");
            // These two strings have eight hex digits, so their alpha comes from the string; the
            // six-digit strings parse as fully opaque.
            listSelector = Color.parseColor(isDarkMode ? "#33FFFFFF" : "#1F000000");
            hint = Color.parseColor(isDarkMode ? "#8A8A8A" : "#9E9E9E");
            formFieldBorder = Color.parseColor(isDarkMode ? "#5A5A5A" : "#BDBDBD");
            errorColor = Color.parseColor(isDarkMode ? "#EF5350" : "#D32F2F");
            containerColor = Color.parseColor(isDarkMode ? "#1E1E1E" : "#F7F7F7");
            tertiaryBackground = Color.parseColor(isDarkMode ? "#262626" : "#FAFAFA");
        }

        /**
         * Each setter returns this, so calls can chain, and a later call for the same colour wins.
         * containerColor and tertiaryBackground have no setter here and keep their mode's default.
         */
        public Builder setColorPrimary(int color) { colorPrimary = color; return this; }
        public Builder setColorPrimaryDark(int color) { colorPrimaryDark = color; return this; }
        public Builder setColorAccent(int color) { colorAccent = color; return this; }
        public Builder setColorOnPrimary(int color) { colorOnPrimary = color; return this; }
        public Builder setWindowBackground(int color) { windowBackground = color; return this; }
        public Builder setLeftBubbleColor(int color) { leftBubbleColor = color; return this; }
        public Builder setTextColorPrimary(int color) { textColorPrimary = color; return this; }
        public Builder setTextColorSecondary(int color) { textColorSecondary = color; return this; }
        public Builder setIconTint(int color) { iconTint = color; return this; }
        public Builder setDividerColor(int color) { divider = color; return this; }
        public Builder setListSelectorColor(int color) { listSelector = color; return this; }
        public Builder setHintColor(int color) { hint = color; return this; }
        public Builder setFormFieldBorder(int color) { formFieldBorder = color; return this; }
        public Builder setErrorColor(int color) { errorColor = color; return this; }

        /**
         * Each call makes a new theme from the current values, so one builder can yield several
         * themes, for example one before setErrorColor and one after.
         */
        public ZDTheme build() { return new ZDTheme(this); }
    }
}
