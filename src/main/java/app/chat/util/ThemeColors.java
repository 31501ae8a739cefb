package app.chat.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.zoho.livechat.android.R;

/** Theme resolution and drawable helpers. */
public final class ThemeColors {

    /** The accent colour from the {@code colorAccent} theme attribute, or 0 on failure. */
    public static final int getAccentColor(Context context) {
        try {
            TypedValue typedValue = new TypedValue();
            // resolveRefs is false, so a colour resource comes back as TYPE_REFERENCE with its id
            // in data and has to be looked up.
            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, false);
            return typedValue.type == TypedValue.TYPE_REFERENCE
                    ? context.getResources().getColor(typedValue.data)
                    : typedValue.data;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A solid-colour oval (circle) drawable. */
    public static GradientDrawable circleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded-rect drawable with a border. */
    public static GradientDrawable roundedDrawable(int fillColor, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Resolves an attribute to a concrete colour. Handles both references ({@code ?attr/colorPrimary})
     * and direct colour values.
     */
    public static final int resolveColor(Context ctx, int attrRes) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(attrRes, typedValue, false);
        // Unlike getAccentColor, a missing colour resource throws here instead of yielding 0.
        if (typedValue.type == TypedValue.TYPE_REFERENCE) {
            return ctx.getResources().getColor(typedValue.data);
        }
        return typedValue.data;
    }

    /** Date-picker dialog style for the "DARK" theme, or 0 for any other theme. */
    public static final int getDialogThemeId(Context ctx) {
        return "DARK".equalsIgnoreCase(getThemeName(ctx)) ? R.style.DatePickerDialogTheme : 0;
    }

    /** Returns {@code color} with the given alpha applied (0 = transparent, 100 = opaque). */
    public static final int withAlpha(int color, int alphaPercent) {
        if (alphaPercent < 0 || alphaPercent > 100) {
            return color;                         // invalid alpha -> leave the colour untouched
        }
        // Example: 50 gives (int)(0.5 * 255) = 127, so alpha 0x7F replaces the colour's own alpha
        // byte.
        int alpha = (int) ((alphaPercent / 100f) * 255);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Returns the string "null" when the attribute has no string value, which getDialogThemeId
     * treats as not dark.
     */
    public static String getThemeName(Context ctx) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.siq_themename, typedValue, true);
        return String.valueOf(typedValue.string);
    }
}
