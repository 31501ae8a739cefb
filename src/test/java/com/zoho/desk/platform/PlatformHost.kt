/*
 * Hosts platform screens in tests. Host holds settings the tests assign, and PlatformHostActivity
 * reads them whenever the UI manager asks for binders, UI data or colours; Host.start builds the
 * activity and drains the main looper. The activity shows the screen named by the "screen" intent
 * extra on first creation and builds each screen's binder from Host.binders. It offers the UI data
 * as streams unless Host.bytes is set. Host is a singleton, so values set by one test persist for
 * later tests unless reset.
 */
package com.zoho.desk.platform

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.sdk.ZPlatformBaseActivity
import com.zoho.desk.platform.sdk.ZPlatformUIManager
import com.zoho.desk.platform.sdk.ui.util.findTopFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.InputStream

/**
 * Test-only host: shows the screen named by the intent, with binders and UI data streams the test
 * sets in [Host]. The host takes the actions whose key starts with "host".
 */
class PlatformHostActivity : ZPlatformBaseActivity() {
    val hostActions = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views inflated during creation use it.
        setTheme(host.app.R.style.HostTheme)
        super.onCreate(savedInstanceState)
        // Skipped when state is restored, where the fragment manager brings back the screens
        // already shown.
        if (savedInstanceState == null) inflatePlatformFragment(Bundle(), intent.getStringExtra("screen"))
    }

    override fun getDataBridge() = object : ZPlatformUIManager.GetDataBridge {
        override fun invoke(screenRId: String, screenType: ZPScreenType, module: String, bundle: Bundle?): ZPlatformBaseDataBridge? =
            Host.binders[screenRId]?.invoke(bundle)

        override fun invokeUIProvider() = object : ZPlatformUIDataBridge {
            override fun getUIResponseStreamArray(onSuccess: (List<InputStream>) -> Unit, onFail: () -> Unit): Boolean {
                // Returning false declines this source, and LoadTest shows the byte array is then
                // used.
                if (Host.bytes != null) return false
                // Each ZPApp is serialized and passed as its own stream, one per entry in
                // Host.streams.
                onSuccess(Host.streams.map { it.toByteArray().inputStream() })
                return true
            }

            override fun getUIResponseByteArray(onSuccess: (ByteArray) -> Unit, onFail: () -> Unit): Boolean {
                // The elvis return leaves before onSuccess when no bytes are set, declining this
                // source too.
                onSuccess(Host.bytes ?: return false)
                return true
            }

            // The single-stream source always reports failure.
            override fun getUIResponseStream(onSuccess: (InputStream) -> Unit, onFail: () -> Unit) = onFail()
            // The same palette is offered for the light and dark themes.
            override fun getThemeColorPalette(forDarkTheme: Boolean): ZPlatformThemeColorPalette? = Host.palette
        }
    }

    override fun onZPlatformAction(screenId: String, actionKey: String, data: ZPlatformPatternData?, passData: () -> Bundle?): Boolean {
        // Returning true claims the action for the host; any key not starting with "host" returns
        // false and reaches the screen's binder instead.
        if (!actionKey.startsWith("host")) return false
        hostActions += actionKey
        return true
    }
}

object Host {
    var streams: List<ZPApp> = emptyList()
    var binders: Map<String, (Bundle?) -> ZPlatformBaseDataBridge> = emptyMap()
    var palette: ZPlatformThemeColorPalette? = null
    /** When set, the UI data comes as this byte array instead of the streams. */
    var bytes: ByteArray? = null

    /** Starts the host on a screen and lets its work run. */
    fun start(screen: String): ActivityController<PlatformHostActivity> {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlatformHostActivity::class.java).putExtra("screen", screen)
        // setup() takes the activity through create, start and resume; idle then runs the posted
        // work before the controller is returned.
        return Robolectric.buildActivity(PlatformHostActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Drains the paused main looper three times; tests call it after each click so navigation and
     * loading finish before they assert.
     */
    fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The fragment on top of the activity's fragment manager, or null; FlowsTest reads its tag,
     * view and view model.
     */
    fun top(activity: PlatformHostActivity) = activity.supportFragmentManager.findTopFragment()
}
