package deviceutil;

import android.os.Build;

/**
 * Describes the device for the user-agent header of portal requests.
 */
public class ASAPDeviceInfoUtil {

    public static String getUserAgent() {
        return "ZohoDeskPortalSDK Android " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }
}
