package core;

import com.facebook.react.bridge.ReactContext;

/** Stand-in for the React Native date-picker module's holder of the React context its events go to. */
public final class ReactContextHolder {
    public static ReactContext reactContext;

    private ReactContextHolder() {
    }
}
