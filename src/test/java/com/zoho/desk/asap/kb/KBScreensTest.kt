/*
 * Walks the knowledge base's screens under Robolectric on a tall w400dp-h1600dp display. Each test
 * starts a PortalServer and opens the host's Knowledge base entry, then builds whichever activity
 * that entry started. It taps by visible text or UiLiveData key and waits until the screen, or the
 * records the server stored, show the outcome. top() picks the innermost shown screen, and texts,
 * shown, tap and byKey all search from it, so each lookup follows navigation without naming
 * fragments. until advances the main looper a frame at a time and, on timeout, reports what was
 * shown, the last requests and the fragment tree.
 */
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
import org.junit.Assert.assertEquals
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
    /**
     * Started before each test and closed after it; some tests close it early, and closing twice
     * is then left to close() itself.
     */
    private lateinit var server: PortalServer
    /**
     * The activity the entry started. Its class is read from the intent, so the tests do not name
     * it. openKB and the error test replace it.
     */
    private lateinit var kb: Activity

    @Before
    fun start() {
        server = PortalServer.start()
        // The knowledge base is opened before every test, so each test begins on its root
        // categories.
        openKB()
    }

    private fun openKB() {
        val host = Robolectric.buildActivity(HostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java).putExtra("portal.url", server.url())).setup().get()
        host.entries.first { it.label == "Knowledge base" }.open(host)
        val intent = shadowOf(host).nextStartedActivity
        // Robolectric only records the start, so the intent's component class is loaded and built
        // by hand.
        kb = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    @After
    fun stop() = server.close()

    /** The screen on top: the last fragment shown (a sheet or alert included, a drawer's screen), else the window. */
    private fun top(): View {
        // Takes the last fragment whose view is shown, so screens that are hidden or have no view
        // are skipped.
        fun last(f: androidx.fragment.app.FragmentManager) = f.fragments.lastOrNull { it.view?.isShown == true }
        // With no shown fragment, the window's decor view becomes the root that every lookup
        // searches.
        var top = last((kb as androidx.fragment.app.FragmentActivity).supportFragmentManager) ?: return kb.window.decorView
        // Descends only into child screens that sit on a back stack or are dialogs. For example, a
        // drawer screen with one pushed child goes down to that child, while a pager with no
        // back-stack entries stays on its own screen.
        while (true) {
            val child = last(top.childFragmentManager) ?: break
            // a pager's pages stay in their screen
            if (top.childFragmentManager.backStackEntryCount == 0 && child !is androidx.fragment.app.DialogFragment) break
            top = child
        }
        return top.view!!
    }

    private fun texts(view: View = top()): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Unlike the common test's texts, empty texts are kept, so an exact comparison such as
        // listOf("1") sees every visible TextView.
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun until(what: String, done: () -> Boolean) {
        // Up to 400 rounds of one 16 ms frame plus a 10 ms sleep, about ten seconds in all. done
        // is checked after each frame, so even a condition that already holds gets one pass of the
        // looper.
        repeat(400) {
            // a frame's time passes, so the screens are laid out as well
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            if (done()) return
            Thread.sleep(10)
        }
        // The message lists the shown texts, the last four requests and each top fragment with its
        // children and back-stack count, to tell a missing answer from a wrong screen.
        fail("no $what; shown: ${texts()}; asked: ${server.requests.takeLast(4)}; screens: ${(kb as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.map { "$it ${it.childFragmentManager.fragments} ${it.childFragmentManager.backStackEntryCount}" }}")
    }

    /**
     * Returns the first visible TextView whose text equals text exactly, searching depth first, or
     * null.
     */
    private fun shown(text: String, view: View = top()): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(text, view.getChildAt(it)) }
        else -> null
    }

    private fun tap(text: String, root: View = top()) {
        // fail throws, so the cast only satisfies the type. The loop climbs from the label to the
        // nearest ancestor with a click listener, since the listener may sit on the row that holds
        // the label.
        var view = shown(text, root) ?: fail("no $text in ${texts()}") as View
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Searches only the current top screen, so a key from a screen underneath gives null.
     */
    private fun byKey(key: String): View? = top().findViewWithTag(UiLiveData(key = key))

    @Test
    fun categoriesThenSectionsWithPopularAndRecentArticles() {
        until("root categories") { texts().containsAll(listOf("Getting started", "Troubleshooting")) }
        tap("Getting started")
        // One tap on a category shows its sections together with the popular and recent article
        // lists.
        until("sections") { texts().containsAll(listOf("Accounts", "Billing", "Popular articles", "Recent articles")) }
        assertTrue(texts().contains("Create an account"))
    }

    private fun openArticle(title: String) {
        until("root categories") { texts().contains("Getting started") }
        tap("Getting started")
        until("sections") { texts().contains("Accounts") }
        tap("Accounts")
        // Also requires "Change your plan" to be absent, so the list shown is the Accounts one and
        // not a screen still showing other articles when the title is tapped.
        until("articles of Accounts") { texts().containsAll(listOf("Create an account", "Reset your password")) && !texts().contains("Change your plan") }
        tap(title)
        until("article") { texts().contains("Was this article helpful?") }
    }

    private fun tapKey(key: String) {
        var view = byKey(key) ?: fail("no $key in ${texts()}") as View
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Types into a field, as a user does: the field has the focus. */
    private fun type(field: android.widget.EditText, text: String) {
        field.requestFocus()
        field.setText(text)
    }

    /** The article page's script answering the app (ThreadContent), as the web view's JavaScript does. */
    private fun page(method: String, vararg args: Any) {
        // Takes the object registered on the web view under ThreadContent and calls, by
        // reflection, the first method named method, passing args as they are. Overloads after the
        // first are never reached.
        val page = shadowOf(byKey("zpfaqcontent") as android.webkit.WebView).getJavascriptInterface("ThreadContent")
        page.javaClass.methods.first { it.name == method }.invoke(page, *args)
    }

    /**
     * Reads the server's stored kbArticles record by id, so the vote checks go by what the server
     * kept, not by what is on screen.
     */
    private fun article(id: String) = server.records("kbArticles").first { it["id"].asString == id }

    @Test
    fun articleOfASectionTakesOneVote() {
        openArticle("Create an account")
        // the article scrolls
        assertTrue(byKey("scrollViewHolder") is androidx.core.widget.NestedScrollView)
        tapKey("zpThumpsUp")
        until("like counted") { texts(byKey("zpThumpsUpCount")!!) == listOf("1") }
        // A second like and then a dislike must change nothing: the server keeps one like and no
        // dislike, so an article takes a single vote.
        tapKey("zpThumpsUp")
        tapKey("zpThumpsDown")
        // One frame pass, giving any request these taps made time to reach the server before its
        // records are read.
        until("idle") { true }
        assertEquals(1, article("1001")["likeCount"].asInt)
        assertEquals(0, article("1001")["dislikeCount"].asInt)
    }

    @Test
    fun dislikeOpensTheFeedbackFormThatSends() {
        openArticle("Reset your password")
        tapKey("zpThumpsDown")
        until("feedback form") { texts().contains("Sorry it did not help") }
        fun fields(v: View): List<android.widget.EditText> = when (v) {
            is android.widget.EditText -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { fields(v.getChildAt(it)) }
            else -> emptyList()
        }
        // The form is expected to hold at least two fields, the email first and the message
        // second; destructuring takes the first two.
        val (email, text) = fields(top())
        type(email, "reader@example.com")
        type(text, "The steps are missing")
        tapKey("zpsend")
        until("feedback sent") { server.records("feedbacks").isNotEmpty() }
        // The feedback is stored against the id of the article that was open, 1002, along with the
        // typed text.
        assertEquals("1002", server.records("feedbacks")[0]["articleId"].asString)
        assertTrue(server.records("feedbacks")[0].toString().contains("The steps are missing"))
    }

    @Test
    fun commentsOfTheArticle() {
        openArticle("Create an account")
        tapKey("zpCommentsIcon")
        until("comments") { texts().contains("A reader") }
    }

    @Test
    fun nextArticleOpensFromTheArticle() {
        openArticle("Create an account")
        // zpMultiChannelListView holds the next-article list; the tap is confined to it so a
        // matching title elsewhere on the page is not hit.
        until("next article") { byKey("zpMultiChannelListView")?.let { texts(it).contains("Reset your password") } == true }
        tap("Reset your password", byKey("zpMultiChannelListView")!!)
        until("next article shown") { byKey("zparticletitle")?.let { texts(it) } == listOf("Reset your password") }
    }

    @Test
    fun tagOfTheArticleListsItsArticles() {
        openArticle("Create an account")
        until("article's tags") { texts().contains("account") }
        tap("account")
        until("tagged list") { texts().containsAll(listOf("Articles tagged account", "Create an account", "Reset your password")) }
    }

    @Test
    fun searchFindsArticlesOrSaysNothingMatches() {
        until("root categories") { texts().contains("Getting started") }
        tapKey("zpsearch")
        until("search field") { byKey("zpsearcheditfield") != null }
        val field = byKey("zpsearcheditfield") as android.widget.EditText
        type(field, "password")
        // the typed text reaches the knowledge base page of the search
        until("search result") { texts().contains("Reset your password") && !texts().contains("Create an account") }
        // a search that finds nothing leaves no row of the last one
        type(field, "zzz")
        until("no result") { texts().contains("No results for \"zzz\"") && !texts().contains("Reset your password") }
    }

    @Test
    fun findAndListenInTheArticle() {
        openArticle("Create an account")
        until("article's page") { byKey("zpfaqcontent") != null }
        val web = byKey("zpfaqcontent") as android.webkit.WebView
        // The shadow web view loads no page, so onPageFinished is called by hand to let the screen
        // carry on as after a load.
        shadowOf(web).webViewClient.onPageFinished(web, null)
        page("onPlainTextFetched", "Open the app and choose Sign up.", "<p>Open the app and choose Sign up.</p>")
        until("listen button") { texts().contains("Listen") }
        tap("Listen")
        // Sent again after the Listen tap, and the spoken text is checked next, so reading aloud
        // is expected to use text the page hands back after the tap.
        page("onPlainTextFetched", "Open the app and choose Sign up.", "<p>Open the app and choose Sign up.</p>")
        until("spoken") { org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText } != null }
        val spoken = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
        assertTrue(spoken, spoken.contains("Create an account") || spoken.contains("Sign up"))
        tapKey("zpShareHolder")
        until("menu") { texts().contains("Find in article") }
        tap("Find in article")
        // reading aloud stops while searching: the alert asks first
        until("alert") { texts().contains("Reading aloud stops while you search. Search the article?") }
        tap("Search")
        until("find bar") { byKey("zpInArticleSearchContainer")?.isShown == true }
        // the typed text is marked in the article by its page script
        type(byKey("zpInArticleSearchInput") as android.widget.EditText, "sign")
        // The only trace of the find is the last JavaScript the web view evaluated, which must
        // call highlightMatchedWords with the typed text.
        until("marked") { shadowOf(web).lastEvaluatedJavascript.orEmpty().contains("highlightMatchedWords(\"sign\"") }
    }

    @Test
    fun reopensOfflineFromTheKBDatabase() {
        openArticle("Create an account")
        server.close()
        // With the server closed, this second open can show the categories and the article only
        // from what the first open stored locally.
        openKB()
        openArticle("Create an account")
    }

    @Test
    fun anAttachmentOpensItsPreviewWhoseViewButtonFetchesTheFile() {
        openArticle("Create an account")
        until("attachment") { texts().contains("signup.txt") }
        tap("signup.txt")
        // the document's page of the preview: its view button downloads the file, then opens a viewer
        // the page shows under the bar: its view button has a height
        until("preview") { shown("View")?.let { it.height > 0 && it.isShown } == true }
        tap("View")
        // The view button's download is recognised by its request path; the viewer is then
        // expected as an ACTION_VIEW start.
        until("file fetched") { server.requests.any { it.endsWith("/kbArticles/1001/locale/en/attachments/5001/content") } }
        until("viewer") { shadowOf(kb).nextStartedActivity?.action == Intent.ACTION_VIEW }
    }

    @Test
    fun failedDownloadShowsTheErrorState() {
        // The server knows no such permalink. The call starts a new activity, which replaces kb so
        // that top() and until read its screen.
        ZDPortalKB.showArticleWithPermalink(kb, "no-such-article")
        val intent = shadowOf(kb).nextStartedActivity
        kb = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        until("error state") { texts().contains("The article could not be loaded") }
    }
}
