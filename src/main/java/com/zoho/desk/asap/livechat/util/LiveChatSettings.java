/*
 * Holds process-wide live chat state (an enabled flag, a visibility flag and the custom functions
 * object) and converts a ZDPTheme into a ZDTheme. The static initializer runs when the class
 * loads, so customFunctions starts as a default-built object rather than null. The nested
 * converter keeps no state and can be called at any time.
 */
package com.zoho.desk.asap.livechat.util;

import com.zoho.desk.asap.common.utils.ZDPTheme;
import com.zoho.gc.gc_base.ZDTheme;

public final class LiveChatSettings {
    public static boolean isLiveChatEnabled;
    public static ZDCustomFunctionsBuilder customFunctions;
    public static boolean liveChatVisible;

    static {
        ZDCustomFunctionsBuilder.Builder builder = new ZDCustomFunctionsBuilder.Builder();
        // An empty Builder is built here, so callers get a usable default until something assigns
        // its own.
        customFunctions = builder.build();
    }

    public static final class LiveChatThemeConverter {
        public static ZDTheme convertTheme( ZDPTheme zdpTheme) {
            // Dark mode can only be given to the builder's constructor, so it is taken from the
            // source theme first and the colors are set after.
            ZDTheme.Builder builder = new ZDTheme.Builder(zdpTheme.isDarkMode());
            builder.setColorPrimary(zdpTheme.getColorPrimary());
            builder.setColorPrimaryDark(zdpTheme.getColorPrimaryDark());
            builder.setColorAccent(zdpTheme.getColorAccent());
            // The ZDTheme window background comes from the item background, and the left bubble
            // color on the next line comes from the window background, so these two colors are not
            // copied field for field.
            builder.setWindowBackground(zdpTheme.getItemBackground());
            builder.setLeftBubbleColor(zdpTheme.getWindowBackground());
            builder.setTextColorPrimary(zdpTheme.getTextColorPrimary());
            builder.setTextColorSecondary(zdpTheme.getTextColorSecondary());
            builder.setColorOnPrimary(zdpTheme.getColorOnPrimary());
            builder.setIconTint(zdpTheme.getIconTint());
            builder.setDividerColor(zdpTheme.getDivider());
            builder.setListSelectorColor(zdpTheme.getListSelector());
            builder.setHintColor(zdpTheme.getHint());
            builder.setFormFieldBorder(zdpTheme.getFormFieldBorder());
            builder.setErrorColor(zdpTheme.getErrorColor());
            return builder.build();
        }
    }
}
