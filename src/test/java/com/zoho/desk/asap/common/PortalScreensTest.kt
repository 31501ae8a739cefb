/*
 * Drives the portal's shared screens under Robolectric. Each test starts a local PortalServer and
 * opens the host app's Portal entry. It then builds the ZDPBaseActivity that entry started, and
 * either inflates one screen or taps into it. It checks the visible texts, the fragment tags and
 * the requests the server recorded. Setup clears the cached instances of ZDPCommonUtil and
 * ZDPAttachmentUtil so that each test's application context is picked up, and teardown closes the
 * server. Helpers search the view tree by UiLiveData tag or visible text and the fragment tree by
 * tag, while idle and awaitUntil pump the main looper so posted work and network answers land
 * before any assertion.
 */
package com.zoho.desk.asap.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.activities.ZDPBaseActivity
import com.zoho.desk.asap.common.utils.Attachment
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.view.R
import com.zoho.desk.platform.sdk.ui.util.findTopFragment
import host.app.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portalserver.PortalServer
import java.io.File

/** The portal's common screens, each opened in ZDPBaseActivity as the host's Portal entry starts it. */
@RunWith(RobolectricTestRunner::class)
class PortalScreensTest {
    /**
     * Started before each test and closed after it; its url() is handed to the host, and its
     * requests list is what the assertions read to see which calls the portal made.
     */
    private lateinit var server: PortalServer

    @Before
    fun startServer() {
        server = PortalServer.start()
        // the portal's helpers keep the first context they get; each test has its own application
        listOf(ZDPCommonUtil::class.java, ZDPAttachmentUtil::class.java).forEach { type ->
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun stopServer() = server.close()

    /**
     * Runs the main looper's due tasks three times over, so work queued by an earlier pass, such
     * as a view posted by a just-committed fragment transaction, also runs before the test reads
     * the screen.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Set by openPortal; opened() and the drawer test read the activities this host started, so
     * openPortal must run first.
     */
    private lateinit var host: HostActivity

    /** Taps the host's Portal entry (init against the stand-in, then the home launcher) and opens what it starts. */
    private fun openPortal(): ZDPBaseActivity {
        // The portal.url extra points the host at this test's server instead of a real portal.
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java).putExtra("portal.url", server.url())
        host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        // Opening the entry only records a started intent under Robolectric; opened() turns that
        // intent into a live activity.
        host.entries.first { it.label == "Portal" }.open(host)
        return opened()
    }

    /** Runs the main looper until the portal's answers have arrived and the screen shows them. */
    private fun awaitUntil(condition: () -> Boolean) {
        // Up to 250 rounds of a 20 ms sleep plus looper passes, about five seconds of sleeping.
        // The condition is checked before each round, so one that already holds returns at once.
        // The sleep lets the server's answers arrive on their threads, and idle() then dispatches
        // them.
        repeat(250) {
            if (condition()) return
            Thread.sleep(20)
            idle()
        }
        throw AssertionError("timed out")
    }

    /**
     * Waits for the portal preferences' isInitFetchDone flag, for screens that need the data of
     * the init fetch.
     */
    private fun awaitInit() = awaitUntil { ZohoDeskPrefUtil.getInstance(RuntimeEnvironment.getApplication()).isInitFetchDone }

    /** The portal screen the host started last. */
    private fun opened(): ZDPBaseActivity {
        // nextStartedActivity removes the intent it returns from the host's queue, so each call
        // builds the next activity the host started. setup() then takes that activity through
        // create, start and resume.
        val portal = Robolectric.buildActivity(ZDPBaseActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        return portal
    }

    /**
     * findViewWithTag compares tags with equals, so a fresh UiLiveData carrying the same key finds
     * the view whose tag was built from that key.
     */
    private fun View.byKey(key: String): View = findViewWithTag(UiLiveData(key = key))

    /** The texts of the visible views under view. */
    private fun texts(view: View): List<String> = when {
        // Walks depth first in child order, so the list follows the screen's order. A hidden
        // parent drops its whole subtree, and empty or null texts are dropped. For example, a
        // TextView "SDK host" followed by a visible group holding "Search" gives ["SDK host",
        // "Search"].
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unlike byKey, which returns only the first match, this collects every view under view whose
     * tag equals the key: the view itself first, then each child subtree in order. Hidden views
     * are included.
     */
    private fun all(view: View, key: String): List<View> = (if (view.tag == UiLiveData(key = key)) listOf(view) else emptyList()) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it), key) } } ?: emptyList())

    /**
     * Checks this manager's own tags first, then each fragment's child manager depth first, so a
     * sheet shown from inside a screen's child manager is still found. It returns null when no
     * manager holds the tag.
     */
    private fun find(manager: FragmentManager, tag: String): Fragment? =
        manager.findFragmentByTag(tag) ?: manager.fragments.firstNotNullOfOrNull { find(it.childFragmentManager, tag) }

    /**
     * The result is asserted non-null, so a call made before any fragment is shown fails with a
     * NullPointerException.
     */
    private fun top(activity: ZDPBaseActivity) = activity.supportFragmentManager.findTopFragment()!!

    @Test
    fun homeShowsItsHeaderAndOnlyTheModulesThisAppHasAndSearchesAcrossThem() {
        val home = openPortal()

        assertEquals("ASAPHomeWithHeaderScreen", top(home).tag)
        // a card for each module this build has: the knowledge base, the community and tickets
        assertEquals(listOf("SDK host", "How can we help you?", "Search", "Knowledge Base", "Find answers in our articles", "Community", "Ask and discuss with other users", "Submit Ticket", "Tell us what you need and we will get back to you"), texts(top(home).requireView()))

        // Tapping the home search bar puts the global search screen on top; its fragment tag is
        // what the next check reads.
        top(home).requireView().byKey("zpHomeSearch").performClick()
        idle()
        assertEquals("globalSearch", top(home).tag)
    }

    @Test
    fun globalSearchListsWhatThePortalFindsForTheTypedText() {
        val portal = openPortal()
        awaitInit()
        // the "All" page of global search, as its tab holder opens it for a portal with several parts
        portal.inflatePlatformFragment(bundleOf("globalSearchPages" to arrayListOf("SOLUTIONS", "CASES")), "globalSearchAllChildListScreen")
        idle()
        // Before any text arrives, the page shows only its empty hint and the footer.
        assertEquals(listOf("Your search results appear here", "Type to search", "Powered by", "ASAP"), texts(top(portal).requireView()))

        // the tab holder hands each page the text typed in its search bar
        portal.supportFragmentManager.setFragmentResult(ZDPCommonConstants.ALL_ID, bundleOf("searchString" to "account"))
        // The search goes to the server, so the row appears only after the looper has been pumped
        // while the answer comes back.
        awaitUntil { texts(top(portal).requireView()).contains("Create an account") }
        assertTrue(server.requests.contains("GET /portal/api/search"))
        assertTrue(texts(top(portal).requireView()).contains("Knowledge Base"))
        // a search that finds nothing leaves no row of the last one
        portal.supportFragmentManager.setFragmentResult(ZDPCommonConstants.ALL_ID, bundleOf("searchString" to "xylophone"))
        awaitUntil { texts(top(portal).requireView()).contains("No results for \"xylophone\"") }
        assertFalse(texts(top(portal).requireView()).contains("Create an account"))
    }

    @Test
    fun attachmentScreenAddsPickedFilesAndCameraPhotosAndHandsThemToTheForm() {
        val portal = openPortal()
        while (shadowOf(portal).nextStartedActivityForResult != null) Unit // the host's start of this screen
        val handedOn = arrayListOf<String>()
        // Collects the name of each attachment handed back under ResultAttachments in the
        // AddAttachment list. The listener is tied to portal's lifecycle, which stays resumed
        // throughout.
        portal.supportFragmentManager.setFragmentResultListener("ResultAttachments", portal) { _, result ->
            result.getParcelableArrayList<Attachment>("AddAttachment")?.forEach { handedOn += it.name }
        }
        // the recent images strip may read the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // a form opens the screen with what it already has
        portal.inflatePlatformFragment(bundleOf("existingAttachments" to arrayListOf<Attachment>()), "asapAttachmentUploadScreen")
        idle()
        // Every later check reads this same view, so the screen has to update in place as files
        // are added and removed.
        val screen = top(portal).requireView()
        assertTrue(texts(screen).containsAll(listOf("Attachments", "Done", "Photos", "Camera", "Files")))

        // Picks the cell of the action collection whose texts include title, and returns its
        // zpAssetAction child, the view that takes the click. first throws if no cell matches.
        fun source(title: String) = (screen.byKey("zpAssertActionsCollectionView") as ViewGroup).let { sources ->
            (0 until sources.childCount).map { sources.getChildAt(it) }.first { texts(it).contains(title) }.byKey("zpAssetAction")
        }
        source("Files").performClick()
        idle()
        val pick = shadowOf(portal).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val notes = File(portal.filesDir, "notes.txt").apply { writeText("call me back") }
        // Answers the picker's request with a file: Uri of a real file in filesDir, routed back
        // through the same intent so the screen matches it to its request.
        shadowOf(portal).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        idle()
        assertTrue(texts(screen).containsAll(listOf("Attachments (1)", "notes.txt")))
        assertEquals(listOf("notes.txt"), handedOn)

        source("Camera").performClick()
        idle()
        val camera = shadowOf(portal).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera intent carries EXTRA_OUTPUT, the Uri the photo is to be written to, served
        // under the provider authority checked next.
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(".asap_providerhost.app", photo.authority)
        // A capture result has no data intent, so the screen has to take the photo from the Uri it
        // passed in EXTRA_OUTPUT.
        shadowOf(portal).receiveResult(camera.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(texts(screen).contains("Attachments (2)"))
        // handedOn holds [notes.txt, photo] here rather than the whole list twice, so each result
        // carries only the files not handed on before. The photo's name is the last path segment
        // of its output Uri.
        assertEquals(photo.lastPathSegment, handedOn[1])

        // removing a file asks first, in the alert screen; its OK removes the file
        all(screen, "attachedFileRemoveIcon").first().performClick()
        idle()
        // The alert goes on top of the attachment screen, which stays in place and is read again
        // after OK.
        val alert = top(portal)
        assertEquals("asapAlertDialogScreen", alert.tag)
        assertTrue(texts(alert.requireView()).containsAll(listOf("Cancel", "OK")))
        alert.requireView().byKey("zpOk").performClick()
        idle()
        assertTrue(texts(screen).contains("Attachments (1)"))
        // OK removed the first row, notes.txt, so the count drops from 2 to 1 and only the photo
        // is left.
        assertFalse(texts(screen).contains("notes.txt"))
    }

    @Test
    fun anArticleLinkOpensTheDrawerScreenWithTheSideMenu() {
        openPortal()
        // showKbDetails starts a new portal activity from host, and opened() builds that one, so
        // the portal activity from openPortal is not the one checked.
        ZohoDeskAPIImpl.getInstance().showKbDetails(host, "create-an-account")
        val portal = opened()

        assertEquals("asapDrawerNavigationScreen", top(portal).tag)
        val drawer = portal.findViewById<DrawerLayout>(R.id.z_platform_drawer_layout)
        // Unlocked means the side menu can be swiped open from the start edge as well as opened
        // from the bar.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        // the menu's header names the app; the modules of this build (the knowledge base, the community, tickets) are listed under it
        assertEquals(listOf("SDK host", "Knowledge Base", "Community", "Submit Ticket"), texts(portal.findViewById(R.id.z_platform_navigation_view_wrapper)))
    }

    @Test
    fun screenshotsAreBarredWhenSetAndTheImageCacheIsClearedAtMostOnceADay() {
        // isScreenShotDisabled is set on the shared DeskCommonUtil instance, so the finally block
        // resets it to keep it out of later tests.
        DeskCommonUtil.getInstance().isScreenShotDisabled = true
        try {
            val portal = openPortal()
            assertTrue(portal.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
            val prefs = ZohoDeskPrefUtil.getInstance(portal)
            // 3,600,000 ms is one hour, which is inside a day, so starting another activity must
            // leave the stored time unchanged.
            val hourAgo = System.currentTimeMillis() - 3_600_000L
            prefs.cacheClearedTime = hourAgo
            // setup() runs the new activity's start-up, which is when the cache-clear check
            // happens; the built activity itself is not needed.
            Robolectric.buildActivity(ZDPBaseActivity::class.java, portal.intent).setup()
            assertEquals(hourAgo, prefs.cacheClearedTime)
            // Subtracting 86,400,000 ms, one day, puts the last clear 25 hours back, so the next
            // start clears the cache and stores a time later than hourAgo.
            prefs.cacheClearedTime = hourAgo - 86_400_000L
            Robolectric.buildActivity(ZDPBaseActivity::class.java, portal.intent).setup()
            assertTrue(prefs.cacheClearedTime > hourAgo)
        } finally {
            DeskCommonUtil.getInstance().isScreenShotDisabled = false
        }
    }

    @Test
    fun theLanguagePickListSetsThePortalLanguageAndCloses() {
        val portal = openPortal()
        // a part's language chooser opens the sheet with the portal's languages and the current one
        val languages = hashMapOf("en" to "English", "fr" to "French")
        portal.inflatePlatformFragment(bundleOf("screenTitle" to "Language", "pickListData" to languages,
            ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID to "en"), "asapLanguageScreen")
        idle()
        // Found through child managers too, since the sheet need not sit in the activity's own
        // manager.
        val sheet = find(portal.supportFragmentManager, "asapLanguageScreen")!!
        assertTrue(texts(sheet.requireView()).containsAll(listOf("Language", "English", "French")))
        try {
            all(sheet.requireView(), "zpPickListCell").first { texts(it).contains("French") }.performClick()
            idle()
            assertEquals("fr", DeskCommonUtil.getInstance().language)
            // Picking dismisses the sheet, so no manager holds the tag any more. The finally block
            // clears the shared language so later tests use the default.
            assertEquals(null, find(portal.supportFragmentManager, "asapLanguageScreen"))
        } finally {
            DeskCommonUtil.getInstance().language = null
        }
    }

    @Test
    fun theActionSheetListsItsEntriesAndHandsBackTheChosenOne() {
        val portal = openPortal()
        var chosen: String? = null
        // The sheet answers under the request key it was given as reqKey, with the chosen entry's
        // id under selectedMenu.
        portal.supportFragmentManager.setFragmentResultListener("articleMenu", portal) { _, result -> chosen = result.getString("selectedMenu") }
        // A JSON array of entries with id, label and an optional iconMessage. The badge "2" is
        // shown after its label, which is why texts lists it third.
        val menu = """[{"id":"edit","label":"Edit"},{"id":"drafts","label":"Drafts","iconMessage":"2"}]"""
        portal.inflatePlatformFragment(bundleOf("reqKey" to "articleMenu", "menuData" to menu), "asapActionSheetScreen")
        idle()
        val sheet = find(portal.supportFragmentManager, "asapActionSheetScreen")!!.requireView()
        assertEquals(listOf("Edit", "Drafts", "2"), texts(sheet))

        all(sheet, "zpActionCell").first { texts(it).contains("Drafts") }.performClick()
        idle()
        // The answer carries the id "drafts", not the label "Drafts", and the sheet is gone
        // afterwards.
        assertEquals("drafts", chosen)
        assertEquals(null, find(portal.supportFragmentManager, "asapActionSheetScreen"))
    }
}
