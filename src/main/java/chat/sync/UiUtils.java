/*
 * Shared helpers for the chat code: a private preferences file, pixel conversions and screen size
 * from the display metrics, a connectivity check, device and agent strings, and fixed system
 * sans-serif typefaces. The metric helpers and isNetworkAvailable read
 * LiveChatRuntime.applicationManager.context directly, so they need the SDK initialised first.
 * getPreferences returns null in that case instead, and storeFloatingPosition then skips the
 * write.
 */
package chat.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import com.zoho.livechat.android.LiveChatRuntime;

/** The chat SDK's preferences, screen measures, fonts and connectivity. */
public final class UiUtils {

    public static final Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * The same instance as regularTypeface, so either name gives the normal sans-serif face.
     */
    public static final Typeface typeface = regularTypeface;
    public static final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);

    /** The SDK's preferences, or null before the SDK is initialised. */
    public static SharedPreferences getPreferences() {
        return LiveChatRuntime.applicationManager == null ? null : LiveChatRuntime.applicationManager.context.getSharedPreferences("siq_chat", Context.MODE_PRIVATE);
    }

    static DisplayMetrics metrics() {
        return LiveChatRuntime.applicationManager.context.getResources().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel. At density 2.625, 16 dp is 42.0 and gives 42; 1 dp is 2.625 and
     * gives 3.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int screenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) LiveChatRuntime.applicationManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as false, and so does a network that
        // exists but is not yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Manufacturer and model, e.g. "Google Pixel 7". */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The realtime agent header: platform, OS version and device. */
    public static String getAgentHeader() {
        // trim drops the trailing space when the model is empty, so "Maker " becomes "(Maker)"
        // rather than "(Maker )".
        return "Android/" + Build.VERSION.RELEASE + " (" + getDeviceInfo().trim() + ")";
    }

    /** Where the floating launcher was left, kept across launches. */
    public static void storeFloatingPosition(int y, int x) {
        SharedPreferences prefs = getPreferences();
        // Both keys go in one edit so the pair is written together; apply writes asynchronously.
        // The y argument comes first.
        if (prefs != null) prefs.edit().putInt("floating_y", y).putInt("floating_x", x).apply();
    }
}
