/*
 * Runs once a ZPApp has loaded. It stores the text-copy flag in the shared registry, creating the
 * registry if needed, and then passes the app, app data and bridge to the UI manager.
 */
package com.zoho.desk.platform.sdk

import android.content.Context
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.data.LazyDataHolder

internal class UISetupAction(
    val uiManager: ZPlatformUIManager,
    val context: Context,
    val appData: LazyDataHolder,
    val bridge: DelegatingUIDataBridge
) : (ZPApp, Boolean) -> Unit {

    override fun invoke(app: ZPApp, textCopyEnabled: Boolean) {
        val registry = AppDataRegistry.instance
            ?: AppDataRegistry().also { AppDataRegistry.instance = it }
        // Set before setUIData runs, so the registry already holds the new flag during setup.
        registry.textCopyEnabled = textCopyEnabled
        uiManager.setUIData(context, app, appData, bridge)
    }
}
