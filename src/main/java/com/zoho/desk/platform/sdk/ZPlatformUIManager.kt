package com.zoho.desk.platform.sdk

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.data.LazyDataHolder
import com.zoho.desk.platform.sdk.navigation.PlatformNavigator
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Loads a host's UI data into the platform's caches and shows its first screen in the host's
 * container. One manager serves one host activity; its data is kept under an app id that outlives
 * the activity's recreation.
 */
class ZPlatformUIManager {

    /** The host's binders, one per screen, and its UI data provider. */
    interface GetDataBridge {
        fun invoke(screenRId: String, screenType: ZPScreenType, module: String, bundle: Bundle?): ZPlatformBaseDataBridge?

        fun invokeUIProvider(): ZPlatformUIDataBridge
    }

    /** The fragment manager screens are shown with. */
    interface GetFragmentManager {
        fun invoke(): FragmentManager?
    }

    private var zpAppId: String? = null
    private var layoutId: String? = null
    private var arguments: Bundle? = null

    fun getZpAppId(): String? = zpAppId

    /** Loads the host's UI data, then shows the screen layoutId (a screen rUid) with bundle. */
    fun build(
        activity: FragmentActivity,
        containerId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge,
        bundle: Bundle?,
        layoutId: String?
    ) {
        val appId = zpAppId ?: UUID.randomUUID().toString().also { zpAppId = it }
        this.layoutId = layoutId
        this.arguments = bundle
        val holder = AppDataRegistry.getInstance().appDataFor(appId)
        holder.cache.configure(containerId, getFragmentManager, getDataBridge)
        val bridge = DelegatingUIDataBridge(holder)
        bridge.loadUIResponse(UISetupAction(this, activity, holder, bridge), UiInitFailure)
    }

    /**
     * Takes up the app id saved before the activity was recreated: its data is still cached, so
     * the recreated screens find it; only the host's providers are new.
     */
    fun refresh(
        appId: String,
        activity: FragmentActivity,
        containerId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge
    ) {
        if (appId.isEmpty()) return
        zpAppId = appId
        val holder = AppDataRegistry.getInstance().appDataFor(appId)
        holder.cache.configure(containerId, getFragmentManager, getDataBridge)
        if (holder.settings.currentApp == null) {
            val bridge = DelegatingUIDataBridge(holder)
            bridge.loadUIResponse({ app, textCopy ->
                AppDataRegistry.getInstance().textCopyEnabled = textCopy
                cacheUIData(activity, app, holder, bridge)
            }, UiInitFailure)
        }
    }

    /** Fills the caches from the loaded data and shows the requested screen. */
    internal fun setUIData(context: Context, app: ZPApp, holder: LazyDataHolder, bridge: DelegatingUIDataBridge) {
        cacheUIData(context, app, holder, bridge)
        val screenId = layoutId ?: return
        val fragmentManager = holder.cache.fragmentManagerProvider?.invoke() ?: return
        PlatformNavigator(zpAppId ?: return, holder)
            .navigate(screenId, arguments ?: Bundle(), fragmentManager, holder.cache.containerId, needPreload = false, headLess = false)
    }

    private fun cacheUIData(context: Context, app: ZPApp, holder: LazyDataHolder, bridge: DelegatingUIDataBridge) {
        holder.settings.run {
            currentApp = app
            screensByUid.clear()
            app.screensList.forEach { screensByUid[it.rUid] = it }
            patternsByUid.clear()
            app.patternsList.forEach { patternsByUid[it.rUid] = it }
            navigationsByUid.clear()
            app.navigationsList.forEach { navigationsByUid[it.rUid] = it }
            animationsByUid.clear()
            app.animationsList.forEach { animationsByUid[it.rUid] = it }
            conditionalStyles.clear()
            app.conditionalStylesList.forEach { conditionalStyles[it.rUid] = it }
            segmentsByState.clear()
            app.uiStatesList.forEach { segmentsByState[it.uiStateType] = it.segment }
        }
        holder.sessionData.applyUIData(context, app, bridge)
    }

    /** Hands an activity's result to the screen that waits for it under screenId. */
    fun setResult(screenId: String?, bundle: Bundle?) {
        val appId = zpAppId ?: return
        val key = screenId ?: return
        val fragmentManager = AppDataRegistry.getInstance().appDataFor(appId).cache.fragmentManagerProvider?.invoke() ?: return
        fragmentManager.setFragmentResult(key, bundle ?: Bundle())
    }

    /** Drops the cached data of this manager's app. */
    fun clear() {
        zpAppId?.let { AppDataRegistry.getInstance().appDataMap.remove(it) }
        zpAppId = null
    }

    /** Empties Glide's memory and disk caches of downloaded images. */
    fun clearGlideCache(context: Context) {
        Glide.get(context).clearMemory()
        thread { Glide.get(context).clearDiskCache() }
    }
}
