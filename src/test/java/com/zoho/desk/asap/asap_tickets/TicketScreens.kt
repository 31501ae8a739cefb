package com.zoho.desk.asap.asap_tickets

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import auth.oauth.AuthManager
import auth.oauth.TokenDatabase
import auth.oauth.TokenRefresher
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBottomSheetFragment
import host.app.HostActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import portalserver.PortalServer
import standin.accounts.AccountsServer
import java.util.concurrent.atomic.AtomicReference

/**
 * Test helper: the portal against the stand-in servers as the host starts it, and the ticket
 * screens found by their binders, with their items found by key and tapped or typed into.
 */
class TicketScreens : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()
    val portal: PortalServer = PortalServer.start()
    private var accounts: AccountsServer? = null
    lateinit var host: HostActivity
    lateinit var activity: FragmentActivity

    init {
        forget()
    }

    /** What one test leaves in the process-wide singletons of the SDKs (the sign-in too). */
    private fun forget() {
        TicketUtil.getInstance().apply {
            configuration = null
            callback = null
            preFillTicketFields.clear()
            layoutFieldsByDept.clear()
        }
        TicketBinderUtil::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        TokenDatabase.database?.close()
        TokenDatabase.instance = null
        TokenDatabase.database = null
        AuthManager.instance = null
        AuthManager.tokenListener = null
        TokenRefresher.instance = null
    }

    /** The host app, its SDK initialised against the stand-in portal as its "Portal" entry does. */
    fun startHost(signedIn: Boolean = false): TicketScreens {
        if (signedIn) accounts = AccountsServer("1000.CLIENT", "c0ffee", "hostapp://oauth").also { portal.useAccounts(it) }
        val intent = Intent(app, HostActivity::class.java).putExtra("portal.url", portal.url())
        host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        val synced = AtomicReference<Any>()
        ZohoDeskAPIImpl.getInstance(app).registerInitSuccessContract { synced.set(it) }
        ZohoDeskPortalSDK.getInstance(host).initDesk(7L, "host-app", portal.url())
        await { ZohoDeskPrefUtil.getInstance(app).isInitFetchDone && (!signedIn || synced.get() != null) }
        if (signedIn) {
            val done = AtomicReference<String>()
            ZohoDeskPortalSDK.getInstance(app).setUserToken(accounts!!.issueUserToken(false), object : com.zoho.desk.asap.api.ZDPortalCallback.SetUserCallback {
                override fun onUserSetSuccess() = done.set("ok")
                override fun onException(exception: com.zoho.desk.asap.api.ZDPortalException) = done.set(exception.errorMsg)
            })
            await { done.get() != null }
            assertTrue(ZohoDeskPortalSDK.getInstance(app).isUserSignedIn)
        }
        return this
    }

    /** Taps the host's "Portal" entry. */
    fun openPortal() = open { host.entries.first { it.label == "Portal" }.open(host) }

    /** Runs a launcher call and shows the portal screen it starts. */
    fun open(launch: (Activity) -> Unit): TicketScreens {
        launch(host)
        val next = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<FragmentActivity>
        activity = Robolectric.buildActivity(type, next).setup().visible().get()
        idle()
        return this
    }

    fun idle() = repeat(3) { ShadowLooper.idleMainLooper() }

    /** Idles the main looper (where the server's answers arrive) until done, or fails after 10 s. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out on " + runCatching { binders().map { it.javaClass.simpleName } }.getOrNull(), System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun fragments(manager: androidx.fragment.app.FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + (if (it.isAdded) fragments(it.childFragmentManager) else emptyList()) }

    /** The binders of the screens shown (sheets too), the latest last. */
    fun binders(): List<ZPlatformBaseDataBridge> = fragments(activity.supportFragmentManager).mapNotNull {
        when (it) {
            is ZPlatformBaseFragment -> if (it.isAdded) it.viewModel?.dataBridge else null
            is ZPlatformBottomSheetFragment -> if (it.isAdded) it.viewModel.bottomSheetBridge as? ZPlatformBaseDataBridge else null
            else -> null
        }
    }

    /** Waits for a screen whose binder is a T, and gives that binder. */
    inline fun <reified T> screen(): T {
        await { binders().any { it is T } }
        idle()
        return binders().last { it is T } as T
    }

    /** The view of the screen with this binder. */
    fun viewOf(binder: Any): View = fragments(activity.supportFragmentManager).first {
        (it as? ZPlatformBaseFragment)?.viewModel?.dataBridge === binder ||
                (it as? ZPlatformBottomSheetFragment)?.let { sheet -> sheet.viewModel.bottomSheetBridge === binder } == true
    }.let { (it as? ZPlatformBottomSheetFragment)?.dialog?.window?.decorView ?: it.requireView() }

    /** The items of the screen with this binder that have this key, in view order. */
    fun items(binder: Any, key: String): List<View> = ArrayList<View>().also { collect(viewOf(binder), key, it) }

    private fun collect(view: View, key: String, into: MutableList<View>) {
        if ((view.tag as? UiLiveData)?.key == key || view.tag == key) into += view
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), key, into)
    }

    fun item(binder: Any, key: String, index: Int = 0): View {
        await { items(binder, key).size > index }
        return items(binder, key)[index]
    }

    fun tap(binder: Any, key: String, index: Int = 0) {
        item(binder, key, index).performClick()
        idle()
    }

    /** Taps the row (the nearest tappable view around it) of the item with this key whose text is text. */
    fun tapText(binder: Any, key: String, text: String) {
        await { items(binder, key).any { (it as? android.widget.TextView)?.text?.toString() == text } }
        var v: View? = items(binder, key).first { (it as android.widget.TextView).text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /** Types into a text input of the screen, found by its row's id. */
    fun type(binder: Any, rowId: String, text: String) {
        val find = { items(binder, "zpeditfield").filterIsInstance<EditText>().firstOrNull { (it.tag as? UiLiveData)?.recordId == rowId || recordOf(it) == rowId } }
        await { find() != null }
        val input = find()!!
        input.requestFocus()
        input.setText(text)
        idle()
    }

    private fun recordOf(view: View): String? {
        var v: View? = view
        while (v != null) {
            (v.tag as? UiLiveData)?.recordId?.let { return it }
            v = v.parent as? View
        }
        return null
    }

    /** Shows the page at this index of the tab pager of the screen with this binder. */
    fun page(binder: Any, index: Int) {
        val pager = { viewsOf(viewOf(binder), androidx.viewpager2.widget.ViewPager2::class.java).firstOrNull() }
        await { (pager()?.adapter?.itemCount ?: 0) > index }
        pager()!!.setCurrentItem(index, false)
        idle()
    }

    /** Taps the tab with this title of the tab bar of the screen with this binder. */
    fun tab(binder: Any, title: String) {
        val tab = {
            viewsOf(viewOf(binder), com.google.android.material.tabs.TabLayout::class.java)
                .flatMap { bar -> (0 until bar.tabCount).mapNotNull { bar.getTabAt(it) } }.firstOrNull { it.text == title }
        }
        await { tab()?.view?.isShown == true }
        tab()!!.view.performClick()
        idle()
    }

    /** The rows shown by the screen with this binder. */
    fun rows(binder: Any): Int = viewsOf(viewOf(binder), RecyclerView::class.java).sumOf { it.adapter?.itemCount ?: 0 }

    /** The views of this kind in view's tree, in view order. */
    private fun <T : View> viewsOf(view: View, kind: Class<T>): List<T> =
        (if (kind.isInstance(view)) listOf(kind.cast(view)!!) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { viewsOf(view.getChildAt(it), kind) } else emptyList())

    override fun close() {
        forget()
        portal.close()
        accounts?.stop()
    }
}
