/*
 * Defines the contract that components use to report a named action and its value, with or without
 * pattern data; each overload returns a boolean and takes a no-argument function that yields a
 * Bundle.
 */
package com.zoho.desk.platform.sdk.navigation;

import android.os.Bundle;

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData;

import kotlin.jvm.functions.Function0;

/**
 * A callback for receiving action event from
 * the components.
 */
public interface ZPlatformOnActionListener {
    boolean onZPlatformAction(String actionName, String actionValue, Function0<Bundle> callback);
    boolean onZPlatformAction(String actionName, String actionValue, ZPlatformPatternData patternData, Function0<Bundle> callback);
}
