package com.zoho.desk.platform.sdk.data;

/**
 * A lazy-data holder class that provides access to data
 * stored in various cache objects.
 */
public final class LazyDataHolder {
    private DataBridgeProvider cache;
    private UIDataCache settings;
    private ThemeColorCache sessionData;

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
        if (sessionData == null) {
            sessionData = new ThemeColorCache();
        }
        return sessionData;
    }

    /**
     * Returns the [UIDataCache] instance associated with this class, initializing it lazily
     * if necessary.
     */
    public final UIDataCache getSettings() {
        if (settings == null) {
            settings = new UIDataCache();
        }
        return settings;
    }
}
