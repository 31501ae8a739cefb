/*
 * Holds the host's fragment container id, fragment-manager provider and bridge factory, which
 * configure sets together. Screens later ask it for UI and per-screen data bridges.
 */
package com.zoho.desk.platform.sdk.data

import android.os.Bundle
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.sdk.ZPlatformUIManager

class DataBridgeProvider {

    /**
     * Stays -1 until configure is called.
     */
    var containerId: Int = -1

    var fragmentManagerProvider: ZPlatformUIManager.GetFragmentManager? = null

    fun configure(containerId: Int, fragmentManagerProvider: ZPlatformUIManager.GetFragmentManager?, bridgeProvider: ZPlatformUIManager.GetDataBridge?) {
        this.containerId = containerId
        this.fragmentManagerProvider = fragmentManagerProvider
        this.bridgeProvider = bridgeProvider
    }

    var bridgeProvider: ZPlatformUIManager.GetDataBridge? = null

    fun getUIDataBridge(): ZPlatformUIDataBridge? {
        // Null when no bridge provider has been configured.
        return bridgeProvider?.invokeUIProvider()
    }

    fun <T: ZPlatformBaseDataBridge> createBridge(
        zpScreen: ZPScreen,
        bundle: Bundle?
    ): T? {
        // The factory gets the screen's rUid, screen type and module plus the bundle. The cast to
        // T is unchecked, so the caller must choose a T that matches the bridge returned for that
        // screen.
        return bridgeProvider?.invoke(zpScreen.rUid, zpScreen.screenType, zpScreen.module, bundle) as T?
    }
}
