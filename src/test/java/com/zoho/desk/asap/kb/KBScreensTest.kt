package com.zoho.desk.asap.kb

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import host.app.HostActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import portalserver.PortalServer

/** The knowledge base's jobs, from the host's "Knowledge base" entry against the stand-in portal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class KBScreensTest {
    private lateinit var server: PortalServer
    private lateinit var kb: Activity

    @Before
    fun start() {
        server = PortalServer.start()
        val host = Robolectric.buildActivity(HostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java).putExtra("portal.url", server.url())).setup().get()
        host.entries.first { it.label == "Knowledge base" }.open(host)
        val intent = shadowOf(host).nextStartedActivity
        kb = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    @After
    fun stop() = server.close()

    private fun texts(view: View = kb.window.decorView): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun until(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no $what; shown: ${texts()}")
    }

    private fun tap(text: String) {
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(kb.window.decorView) ?: fail("no $text in ${texts()}") as View
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun byKey(key: String): View = kb.window.decorView.findViewWithTag(UiLiveData(key = key))

    @Test
    fun categoriesThenSectionsWithPopularAndRecentArticles() {
        until("root categories") { texts().containsAll(listOf("Getting started", "Troubleshooting")) }
        tap("Getting started")
        until("sections") { texts().containsAll(listOf("Accounts", "Billing", "Popular articles", "Recent articles")) }
        assertTrue(texts().contains("Create an account"))
    }
}
