/*
 * UI tests of the community module, each driving the host app through CommunityHost against a
 * PortalServer created before and closed after every test. An AccountsServer is added only when a
 * test signs in. Tests open the community at a screen chosen by the launch lambda, find views by
 * screen id and UiLiveData key, and tap or type. They then wait for the server's stored records or
 * request log to change, and for the screen text to follow. Helpers read and edit server records
 * by collection name, so a test can shape data, such as the creator of topic 3102, before the
 * screen loads it.
 */
package com.zoho.desk.asap.asap_community

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zoho.desk.asap.asap_community.CommunityHost.await
import com.zoho.desk.asap.asap_community.CommunityHost.awaitText
import com.zoho.desk.asap.asap_community.CommunityHost.tap
import com.zoho.desk.asap.asap_community.CommunityHost.texts
import com.zoho.desk.asap.asap_community.CommunityHost.views
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import portalserver.PortalServer
import standin.accounts.AccountsServer

/** The community's jobs, each from the host's start of the community against the stand-in portal. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    private lateinit var server: PortalServer
    /**
     * Null unless signIn ran, so stop only shuts down an accounts server that was actually
     * created.
     */
    private var accounts: AccountsServer? = null

    @Before
    fun start() {
        server = PortalServer.start()
    }

    @After
    fun stop() {
        server.close()
        accounts?.stop()
    }

    /**
     * Also keeps the new server in accounts, so stop can shut it down after the test.
     */
    private fun signIn() = AccountsServer("1000.CLIENT", "c0ffee", "hostapp://oauth").also { accounts = it }

    /**
     * first throws NoSuchElementException when no topic has that id, failing the test at once.
     */
    private fun topic(id: String) = server.records("topics").first { it.get("id").asString == id }

    @Test
    fun homeShowsRecentTopicsAndCategoriesAndACategoryListsItsTopics() {
        val home = CommunityHost.openCommunity(server)
        val parent = "communityCategoryListParentScreen"
        awaitText(home, parent, "How do I export my data?")
        assertEquals(true, texts(CommunityHost.screen(home, parent)).contains("Can the app work offline?"))
        (views(CommunityHost.screen(home, parent), "communityTypeTabBar").first() as TabLayout).getTabAt(0)!!.select()
        awaitText(home, parent, "Ideas")
        tap(home, parent, "zpCategoryPatternRow", "Questions") // the pager's pages are its own fragments
        val topics = awaitText(home, "communityTopicCollapseListScreen", "How do I export my data?")
        // The category's screen holds the export question but not the offline one, showing it
        // lists only that category's topics.
        assertFalse(texts(topics).contains("Can the app work offline?"))
    }

    @Test
    fun topicDetailFollowsAndLikesForASignedInUser() {
        val portal = CommunityHost.openCommunity(server, signIn()) { ZDPortalCommunity.showTopicWithId(it, "3102") }
        val detail = "communityTopicDetailScreen"
        awaitText(portal, detail, "How do I export my data?")
        tap(portal, detail, "zpFollowButton", "Follow")
        // Waits on the server's record rather than the button, so the follow is known to have
        // reached the server before the label is checked.
        await { topic("3102").has("followers") }
        awaitText(portal, detail, "Unfollow")
        // a like that the server refuses is told in a toast, and the next one counts
        topic("3102").add("voters", com.google.gson.JsonArray().apply { add(me().get("id")) })
        tap(portal, detail, "zpThumpsUp")
        // Any toast text counts, so this shows only that some toast appeared after the refused
        // like.
        await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        topic("3102").remove("voters")
        tap(portal, detail, "zpThumpsUp")
        await { topic("3102").get("likeCount").asString == "1" }
        awaitText(portal, detail, "1")
    }

    /** The signed-in user (the stand-in makes one per token, after the topics' writers). */
    private fun me() = server.records("users").last()

    /** The signed-in user wrote topic 3102. */
    private fun iWroteTopic3102() = topic("3102").add("creator", me().deepCopy())

    @Test
    fun myTopicsListsOnlyTheSignedInUsersTopics() {
        // CommunityHost runs the launch lambda after the token is set, so topic 3102 gets the user
        // as creator before the my-topics screen asks for it.
        val portal = CommunityHost.openCommunity(server, signIn()) { iWroteTopic3102(); ZDPortalCommunity.showMyTopics(it) }
        val mine = awaitText(portal, "communityTagsTopicListScreen", "How do I export my data?")
        assertFalse(texts(mine).contains("Can the app work offline?"))
    }

    @Test
    fun userProfileShowsScoreBadgesAndActivity() {
        val portal = CommunityHost.openCommunity(server, signIn()) { iWroteTopic3102(); ZDPortalCommunity.showTopicWithId(it, "3102") }
        val me = me().get("name").asString
        tap(portal, "communityTopicDetailScreen", "zpUserImage")
        val profile = "communityDashboardParentScreen"
        awaitText(portal, profile, me)
        awaitText(portal, profile, "Contributor") // level, points and score board of the user's one topic
        awaitText(portal, profile, "First topic") // the badge's name
        (views(CommunityHost.screen(portal, profile), "zpUserTabBar").first() as TabLayout).getTabAt(1)!!.select()
        CommunityHost.idle()
        // The posts holder is picked by its count text 1, matching the one topic the user wrote.
        tap(portal, profile, "zpPostsHolder", "1")
        // the user's posts open as the user's topic list (its rows are the my-topics test's)
        CommunityHost.screen(portal, "communityTagsTopicListScreen")
        val id = me().get("id").asString
        // The request log, not the screen, shows that the list asked for this user's topics by id.
        await { server.requests.contains("GET /portal/api/communityUsers/$id/topics") }
    }

    @Test
    fun aTypeFilterListsOnlyTopicsOfThatType() {
        val portal = CommunityHost.openCommunity(server, signIn()) {
            iWroteTopic3102()
            // Making the user creator of both 3101 and 3102 lets the filter be seen removing one
            // of the user's own topics.
            topic("3101").add("creator", me().deepCopy())
            ZDPortalCommunity.showMyTopics(it)
        }
        val list = "communityTagsTopicListScreen"
        awaitText(portal, list, "Can the app work offline?")
        tap(portal, list, "zpTopicFilterHolder")
        tap(portal, "communityTopicListFilterScreen", "zpCommunityFilterItem", "Question")
        // On timeout the assertion is rethrown with the request log and the window's texts, to
        // show why the offline topic stayed.
        try { await { !texts(CommunityHost.screen(portal, list)).contains("Can the app work offline?") } } catch (e: AssertionError) { throw AssertionError("" + server.requests + texts(portal.window.decorView)) }
        // The export topic remains, so the filter narrowed the list rather than emptying it.
        assertTrue(texts(CommunityHost.screen(portal, list)).contains("How do I export my data?"))
    }

    @Test
    fun topicParticipantsListTheirUsersAndOpenTheirProfiles() {
        val portal = CommunityHost.openCommunity(server, signIn()) { iWroteTopic3102(); ZDPortalCommunity.showTopicWithId(it, "3102") }
        val me = me().get("name").asString
        tap(portal, "communityTopicDetailScreen", "zpRecentParticipantsActionLabel")
        tap(portal, "communityTopicParticipantListScreen", "zpUserPatternRow", me)
        awaitText(portal, "communityDashboardParentScreen", "Contributor")
    }

    @Test
    fun searchFromThePortalHomeFindsTopicsBySubject() {
        val home = CommunityHost.openCommunity(server, homeOnly = true)
        tap(home, "ASAPHomeWithHeaderScreen", "zpHomeSearch")
        val search = "globalSearch"
        // with other modules in the build, the search opens on the first one's page: turn to the community's (the last)
        fun pagers(v: android.view.View): List<androidx.viewpager2.widget.ViewPager2> = if (v is androidx.viewpager2.widget.ViewPager2) listOf(v)
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { pagers(v.getChildAt(it)) } else emptyList()
        // setCurrentItem with smooth scroll off moves straight to the last page; itemCount minus 1
        // is the last index, e.g. 2 for three pages.
        pagers(CommunityHost.screen(home, search)).first().let { it.setCurrentItem(it.adapter!!.itemCount - 1, false) }
        CommunityHost.idle()
        (views(CommunityHost.screen(home, search), "zpsearcheditfield").first() as android.widget.EditText).setText("export")
        val found = awaitText(home, search, "How do I export my data?")
        assertFalse(texts(found).contains("Can the app work offline?"))
        // Any request whose line starts with the search path passes, whatever its query string.
        assertTrue(server.requests.any { it.startsWith("GET /portal/api/communityTopics/search") })
    }

    @Test
    fun aReplyWrittenInTheEditorShowsInTheTopicsReplies() {
        // With entry Community the host opens the community itself, so neither a launch lambda nor
        // a home-card tap is needed.
        val portal = CommunityHost.openCommunity(server, signIn(), entry = "Community")
        tap(portal, "communityCategoryListParentScreen", "zpTopicPatternRow", "How do I export my data?")
        awaitText(portal, "communityTopicDetailScreen", "How do I export my data?")
        tap(portal, "communityTopicDetailScreen", "zpReplyHolder")
        val replies = "communityTopicCommentListScreen"
        tap(portal, replies, "zpaddtopic")
        val editor = "communityTopicCommentEditorScreen"
        // write calls the page's ZPlatformEditor interface directly with the HTML, as the editor
        // page would when its content changes.
        CommunityHost.write(portal, editor, "Use the export button")
        tap(portal, editor, "zpsend")
        // Matches the stored comment by exact content, the same string passed to write.
        await { server.records("topicComments").any { it.get("content").asString == "Use the export button" } }
        // The replies list then shows the signed-in user's name as the author.
        awaitText(portal, replies, me().get("name").asString)
    }

    @Test
    fun aTopicSavedAsADraftIsReopenedFromTheDraftsAndPosted() {
        val portal = CommunityHost.openCommunity(server, signIn()) { ZDPortalCommunity.showAddTopic(it) }
        val editor = "communityTopicEditorScreen"
        // The category picker is filled first, confirmed by Questions showing back in the form.
        tap(portal, editor, "zpPickerFieldRow")
        tap(portal, "asapLookupScreen", "zpPickListCell", "Questions")
        awaitText(portal, editor, "Questions")
        CommunityHost.type(portal, editor, "subject", "Dark mode?")
        CommunityHost.write(portal, editor, "Is there one?")
        tap(portal, editor, "zpSaveDraft")
        // isDraft true on the stored topic shows the save went out as a draft, not as a post.
        await { server.records("topics").any { it.get("subject").asString == "Dark mode?" && it.get("isDraft").asBoolean } }
        // The drafts holder shows the count 1 after the single save.
        tap(portal, editor, "zpDraftsHolder", "1")
        tap(portal, "communityTopicDraftListScreen", "zpPickListHolderRow", "Dark mode?")
        awaitText(portal, editor, "Dark mode?") // the draft back in the form
        tap(portal, editor, "zpsend")
        // The same subject with isDraft false shows that sending posted the reopened draft; any
        // matching record passes, whether the draft was updated or a new topic was added.
        await { server.records("topics").any { it.get("subject").asString == "Dark mode?" && !it.get("isDraft").asBoolean } }
    }

    @Test
    fun aTopicIsEditedFromItsDetail() {
        val portal = CommunityHost.openCommunity(server, signIn()) { iWroteTopic3102(); ZDPortalCommunity.showTopicWithId(it, "3102") }
        val detail = "communityTopicDetailScreen"
        awaitText(portal, detail, "How do I export my data?")
        tap(portal, detail, "zpMoreIcon")
        tap(portal, "asapActionSheetScreen", "zpActionCell", "Edit")
        // type replaces the subject's whole text with setText, so the new subject is not appended
        // to the old one.
        CommunityHost.type(portal, "communityTopicEditorScreen", "subject", "How do I export my data as CSV?")
        tap(portal, "communityTopicEditorScreen", "zpsend")
        await { topic("3102").get("subject").asString == "How do I export my data as CSV?" }
        awaitText(portal, detail, "How do I export my data as CSV?")
    }

    /** On the screen: the view's rectangle in the window. */
    private fun rect(view: android.view.View) = IntArray(2).let { view.getLocationInWindow(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    fun aTopicsDetailFillsTheWindowAndItsDeleteAlertCoversIt() {
        val portal = CommunityHost.openCommunity(server, signIn()) { iWroteTopic3102(); ZDPortalCommunity.showTopicWithId(it, "3102") }
        val detail = "communityTopicDetailScreen"
        awaitText(portal, detail, "How do I export my data?")
        val topic = CommunityHost.screen(portal, detail)
        assertEquals(360, topic.width)
        // the bar, and the subject within the pattern's padding of 16 dp each side
        assertEquals(0 to 360, rect(views(topic, "topNavigationHolder").single()).let { it.left to it.right })
        // 16 and 344 are 16 dp of padding from each edge: 360 minus 16 is 344.
        assertEquals(16 to 344, rect(views(topic, "zpTitle").single()).let { it.left to it.right })
        tap(portal, detail, "zpMoreIcon")
        tap(portal, "asapActionSheetScreen", "zpActionCell", "Delete")
        await { views(CommunityHost.screen(portal, "asapAlertDialogScreen"), "zpOk").isNotEmpty() }
        // the alert's backdrop lies over all the topic's texts; its own texts are on its opaque box, inside the window
        val alert = CommunityHost.screen(portal, "asapAlertDialogScreen")
        // A ColorDrawable with alpha above 0 is a visible backdrop; a missing or different
        // drawable counts as 0 and fails.
        assertTrue(((alert.background as? ColorDrawable)?.alpha ?: 0) > 0)
        fun labels(v: android.view.View): List<android.view.View> =
            if (!v.isShown) emptyList() else if (v is TextView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { labels(v.getChildAt(it)) } else emptyList()
        // More than three shown labels keeps the check from passing on a near-empty topic, and
        // each label must lie inside the alert's rectangle.
        assertTrue(labels(topic).size > 3 && labels(topic).all { rect(alert).contains(rect(it)) })
        // The OK button's grandparent is taken as the dialog's box.
        val box = views(alert, "zpOk").single().parent.parent as android.view.View
        // ushr 24 leaves the alpha byte of the ARGB colour, so 255 means fully opaque; e.g.
        // 0xFFFFFFFF gives 255.
        assertEquals(255, ((box.background as? GradientDrawable)?.color?.defaultColor ?: 0) ushr 24)
        // The box lies within the 360 by 640 window and is narrower than it, so it does not fill
        // the width.
        assertTrue(Rect(0, 0, 360, 640).contains(rect(box)) && rect(box).width() < 360)
    }

    @Test
    fun followingAUserFromTheirProfileMakesMeTheirFollower() {
        val portal = CommunityHost.openCommunity(server, signIn()) { ZDPortalCommunity.showTopicWithId(it, "3101") }
        tap(portal, "communityTopicDetailScreen", "zpUserImage")
        val profile = "communityDashboardParentScreen"
        awaitText(portal, profile, "Ada")
        // the profile has come: its dashboard and tabs show, and it knows whom I follow
        await { texts(CommunityHost.screen(portal, profile)).contains("Contributor") && views(CommunityHost.screen(portal, profile), "zpUserTabBar").isNotEmpty() &&
            com.zoho.desk.asap.asap_community.repositorys.CommunityRepository.instance?.usersList != null }
        tap(portal, profile, "zpFollowHolder", "Follow")
        // The first user record's JSON must hold a followers array containing exactly the
        // signed-in user's id.
        await { server.records("users").first().toString().contains("\"followers\":[\"" + me().get("id").asString + "\"]") }
        awaitText(portal, profile, "Following")
        (views(CommunityHost.screen(portal, profile), "zpUserTabBar").first() as TabLayout).getTabAt(1)!!.select()
        CommunityHost.idle()
        // The holder's shown texts must be exactly Followers then 1, in that order.
        await { views(CommunityHost.screen(portal, profile), "zpFollowersHolder").any { texts(it) == listOf("Followers", "1") } }
    }
}
