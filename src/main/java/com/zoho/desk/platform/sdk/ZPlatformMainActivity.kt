/*
 * Opens the screen named by the intent's app id. Layout data is looked up lazily in
 * AppDataRegistry, and its cached bridge provider serves as the data bridge; if either is missing,
 * an exception is thrown. Successful results go to setResult.
 */
package com.zoho.desk.platform.sdk

import android.os.Bundle
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.view.R

internal class ZPlatformMainActivity : ZPlatformBaseActivity() {

    private val layoutData by lazy {
        intent.extras?.getString("Z_PLATFORM_APP_ID")?.let {
            AppDataRegistry.getInstance().appDataFor(it)
        } ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
    }

    private val cachedDataBridge by lazy { layoutData.getCache()?.bridgeProvider }

    override fun getDataBridge(): ZPlatformUIManager.GetDataBridge {
        return cachedDataBridge ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
    }

    override fun onActivityResultSuccess(requestCode: Int, results: Bundle?) {
        setResult(results)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppDataRegistry.getInstance().sdkVersion?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zplatform_fragment_main)

        // After a restore, the base onCreate has already refreshed the manager, so building is
        // skipped.
        if (savedInstanceState==null) {
            inflatePlatformFragment(intent.extras, intent.extras?.getString("Z_PLATFORM_LAYOUT_ID"))
        }
    }
}
