package com.zoho.desk.platform.sdk.data;

/**
 * A lazy-data holder class that provides access to data
 * stored in various cache objects.
 */
public final class LazyDataHolder {
    public DataBridgeProvider cache;
    public UIDataCache sessionData;
    public ThemeColorCache settings;

    /**
     * Returns the [DataBridgeProvider] instance associated with this class, initializing it lazily
     * if necessary.
     */
    public final DataBridgeProvider getCache() {
        if (cache == null) {
            cache = new DataBridgeProvider();
        }
        return cache;
    }

    /**
     * Returns the [ThemeColorCache] instance associated with this class, initializing it lazily
     * if necessary.
     */
    public final ThemeColorCache getSessionData() {
        if (settings == null) {
            settings = new ThemeColorCache();
        }
        return settings;
    }

    /**
     * Returns the [UIDataCache] instance associated with this class, initializing it lazily
     * if necessary.
     */
    public final UIDataCache getSettings() {
        if (sessionData == null) {
            sessionData = new UIDataCache();
        }
        return sessionData;
    }
}
