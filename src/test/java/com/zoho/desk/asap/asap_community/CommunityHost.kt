package com.zoho.desk.asap.asap_community

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zoho.desk.asap.api.PortalCalls
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.activities.ZDPBaseActivity
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import host.app.HostActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import portalserver.PortalServer
import standin.accounts.AccountsServer
import java.util.concurrent.atomic.AtomicReference

/** Test helper: the host app against the stand-in portal, and the community screens it opens. */
object CommunityHost {

    /**
     * The host's "Portal" entry inits the SDK against the server (with a user signed in through the
     * accounts stand-in when given); then the host starts the community by launch, or, with none, the
     * portal's home opens it from its Community card (the host's "Community" entry opens it itself).
     */
    private var server: PortalServer? = null

    fun openCommunity(server: PortalServer, accounts: AccountsServer? = null, homeOnly: Boolean = false, entry: String = "Portal", launch: ((Activity) -> Unit)? = null): ZDPBaseActivity {
        reset()
        this.server = server
        accounts?.let { server.useAccounts(it) }
        val app = PortalCalls.context()
        val synced = AtomicReference<Any>()
        ZohoDeskAPIImpl.getInstance(app).registerInitSuccessContract { synced.set(it) }
        val intent = Intent(app, HostActivity::class.java).putExtra("portal.url", server.url())
        val host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        host.entries.first { it.label == entry }.open(host)
        await { ZohoDeskPrefUtil.getInstance(app).isInitFetchDone && (accounts == null || synced.get() != null) }
        val home = shadowOf(host).nextStartedActivity
        if (accounts != null) {
            val done = AtomicReference<String>()
            ZohoDeskPortalSDK.getInstance(app).setUserToken(accounts.issueUserToken(false), object : ZDPortalCallback.SetUserCallback {
                override fun onUserSetSuccess() = done.set("ok")
                override fun onException(exception: ZDPortalException) = done.set(exception.errorMsg)
            })
            await { done.get() != null }
            assertTrue(ZohoDeskPortalSDK.getInstance(app).isUserSignedIn)
        }
        if (launch == null) {
            val portal = Robolectric.buildActivity(ZDPBaseActivity::class.java, home).setup().visible().get().also { idle() }
            if (!homeOnly && entry == "Portal") tap(portal, "ASAPHomeWithHeaderScreen", "zpHomeCard", "Community")
            return portal
        }
        launch(host)
        return open(host)
    }

    /** The portal screen the activity started last. */
    fun open(from: Activity): ZDPBaseActivity {
        val next = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(ZDPBaseActivity::class.java, next).setup().visible().get().also { idle() }
    }

    fun idle() = repeat(3) { ShadowLooper.idleMainLooper() }

    /** Waits, letting the main looper run, until done holds. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out: " + server?.requests, System.currentTimeMillis() < end)
            // the main looper's clock moves on too, so posted frames and delays run
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        idle()
    }

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The view of the screen (a platform fragment by its screen id) once it shows. */
    fun screen(activity: FragmentActivity, id: String): View {
        var view: View? = null
        await {
            view = fragments(activity.supportFragmentManager).lastOrNull { it.tag == id && it.isAdded }?.view
            view != null
        }
        return view!!
    }

    /** Waits until the screen shows the text. */
    fun awaitText(activity: FragmentActivity, id: String, text: String): View {
        try { await { texts(screen(activity, id)).contains(text) } } catch (e: AssertionError) {
            throw AssertionError("no $text in $id: " + server?.requests + fragments(activity.supportFragmentManager).map { it.tag + "/" + it.lifecycle.currentState } +
                texts(activity.window.decorView))
        }
        return screen(activity, id)
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown views of the key, in layout order. */
    fun views(view: View, key: String): List<View> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view.tag == UiLiveData(key = key) -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), key) }
        else -> emptyList()
    }

    /** Waits for a view of the key showing text (any, when null) on the screen, taps it and lets the screen work. */
    fun tap(activity: FragmentActivity, id: String, key: String, text: String? = null) {
        var target: View? = null
        await {
            target = views(screen(activity, id), key).firstOrNull { text == null || texts(it).contains(text) }
            target != null
        }
        target!!.performClick()
        idle()
    }

    /** Types into the screen's text input of the row (its record id). */
    fun type(activity: FragmentActivity, id: String, row: String, text: String) {
        var input: android.widget.EditText? = null
        await {
            input = views(screen(activity, id), "zpeditfield").filterIsInstance<android.widget.EditText>().firstOrNull { v -> generateSequence<View>(v) { it.parent as? View }.any { (it.tag as? UiLiveData)?.recordId == row } }
            input != null
        }
        input!!.requestFocus()
        input!!.setText(text)
        idle()
    }

    /** Writes into the screen's editable web view, as its page reports an edit. */
    fun write(activity: FragmentActivity, id: String, html: String) {
        var web: android.webkit.WebView? = null
        await { web = views(screen(activity, id), "zpwebcontentview").firstOrNull() as android.webkit.WebView?; web != null }
        val editor = shadowOf(web).getJavascriptInterface("ZPlatformEditor")
        editor.javaClass.getMethod("onContentChanged", String::class.java).apply { isAccessible = true }.invoke(editor, html)
        idle()
    }

    /** Drops what the previous test left in the community's singletons. */
    fun reset() {
        // the portal's helpers keep the first context they get; each test has its own application
        listOf(com.zoho.desk.asap.common.utils.ZDPCommonUtil::class.java, com.zoho.desk.asap.common.utils.ZDPAttachmentUtil::class.java).forEach { type ->
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        CommunityRepository.instance = null
        DeskCommunityDatabase.instance?.close()
        DeskCommunityDatabase.instance = null
    }
}
