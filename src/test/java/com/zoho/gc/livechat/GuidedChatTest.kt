/*
 * Drives the host's guided chat entries against a local ChatServer and checks what the chat screen
 * shows and which requests and session data reach the server. Before each test, start launches a
 * new server and clears the stored chats for bot1, bot2 and flow1 through GcChats.clear, since
 * those stores outlast a test; stop shuts the server down afterwards. Tests open the chat with the
 * server's url as gc.url and then step through the bot with shown and submit. shown waits for a
 * text and returns its view, and submit waits until the Send or Submit button is enabled before
 * tapping it. Requests are matched by a "METHOD path" prefix, and counts of them prove what was or
 * was not sent.
 */
package com.zoho.gc.livechat

import android.widget.TextView
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.GcChats.requests
import com.zoho.gc.livechat.GcChats.shown
import com.zoho.gc.livechat.GcChats.submit
import com.zoho.gc.livechat.GcChats.type
import com.zoho.gc.livechat.GcChats.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.chat.ChatServer

/** The host's "Guided chat" entry (ZohoGC.show) against the chat stand-in. */
@RunWith(RobolectricTestRunner::class)
class GuidedChatTest {
    /**
     * Set anew in start for each test, so no test sees another test's sessions or requests.
     */
    private lateinit var server: ChatServer

    @Before
    fun start() {
        server = ChatServer.start()
        GcChats.clear("bot1", "bot2", "flow1")
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Opens the "Guided chat" entry with gc.url pointing at this test's server; any further
     * settings follow it as intent extras.
     */
    private fun open(vararg settings: Pair<String, String>) = GcChats.open("Guided chat", "gc.url" to server.url(), *settings)

    @Test
    fun showStartsTheBotsSessionWithItsConfigAndLabels() {
        val chat = open()
        shown(chat, "Hello there! What do you need help with?")
        waitFor { chat.findViewById<TextView>(R.id.helpcenter_title).text == "Help bot" }
        // The SUBMIT label only reads "Send" once the bot's configuration has been loaded and
        // applied to the labels.
        waitFor { ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT) == "Send" }
        // Exactly one session means that opening the chat started the bot once.
        assertEquals(1, server.sessions().size)
    }

    @Test
    fun aChosenButtonIsSentAndTheStepItLeadsToFollows() {
        val chat = open()
        // The tap only selects the button; nothing is posted until submit.
        shown(chat, "Support").performClick()
        submit(chat)
        shown(chat, "Which email should support write to?")
        // single() throws unless exactly one chat post was sent, and that post's body has to end
        // with the chosen element's id.
        assertTrue(requests(server, "POST api/v1/gc/public/chat").single().endsWith("{\"selectedElementIds\":[\"1-c_support\"]}"))
    }

    @Test
    fun aCardsButtonInTheCarouselIsSentAndTheStepItLeadsToFollows() {
        val chat = open()
        shown(chat, "Plans").performClick()
        submit(chat)
        shown(chat, "Here are our plans. Which one suits you?")
        // The carousel's pages: the two cards, the image and the link button.
        val pager = GcChats.shownViews(chat, com.zoho.desk.conversation.R.id.card_pager).single() as androidx.viewpager2.widget.ViewPager2
        assertEquals(4, pager.adapter!!.itemCount)
        shown(chat, "Choose Basic")
        // Moves to the second page without smooth scrolling, so that page's "Choose Premium"
        // button is shown without waiting for an animation.
        pager.setCurrentItem(1, false)
        shown(chat, "Choose Premium").performClick()
        submit(chat)
        shown(chat, "Which email should support write to?")
        // last() is used because the earlier "Plans" choice was also posted to the same path.
        assertTrue(requests(server, "POST api/v1/gc/public/chat").last().endsWith("{\"selectedElementIds\":[\"3-card2\"]}"))
    }

    @Test
    fun anInputTheChatRefusesIsNotSentAndAValidOneIs() {
        val chat = open()
        shown(chat, "Support").performClick()
        submit(chat)
        // An address with no dot in its domain is refused on the device.
        type(chat, "ann@example")
        submit(chat)
        shown(chat, "Enter a valid email address")
        // The only chat post so far is the "Support" selection, so the refused input never reached
        // the server.
        assertEquals(1, requests(server, "POST api/v1/gc/public/chat").size)
        type(chat, "ann@example.com")
        // The edit is stored, and the error cleared, in the background: the tap waits for it.
        waitFor { GcChats.text(chat, "Enter a valid email address") == null }
        submit(chat)
        shown(chat, "We will write to ann@example.com. Attach a screenshot of the problem.")
        // The accepted input is posted as a plain message body rather than as a selection.
        assertTrue(requests(server, "POST api/v1/gc/public/chat").last().endsWith("{\"message\":\"ann@example.com\"}"))
    }

    @Test
    fun aSkippedQuestionGetsTheNextStep() {
        val chat = open()
        shown(chat, "Support").performClick()
        submit(chat)
        shown(chat, "Skip").performClick()
        // The skipped answer leaves the email empty in the next step's text, which shows that the
        // skip led to the following step.
        shown(chat, "We will write to . Attach a screenshot of the problem.")
        assertEquals(1, requests(server, "POST api/v1/gc/public/skip").size)
    }

    @Test
    fun sessionVariablesSetBeforeShowReachTheBot() {
        // The session variables are set on the chat instance before the entry is opened, and the
        // greeting shows the variable's value in place of "there".
        ZohoGC.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
            .setSessionVariables(arrayListOf(hashMapOf<String, Any>("name" to "visitorName", "value" to "Ann")))
        val chat = open()
        shown(chat, "Hello Ann! What do you need help with?")
    }

    @Test
    fun showFlowStartsTheFlowsSession() {
        val chat = GcChats.open("Guided flow", "gc.url" to server.url())
        shown(chat, "Hello there! What do you need help with?")
        // The flow entry fetches the flow's embed data exactly once, and the one session that
        // follows belongs to flow1.
        assertEquals(1, requests(server, "GET api/v1/gc/flows/flow1/embed").size)
        assertEquals("flow1", server.sessions().single().bot)
    }

    @Test
    fun restartFromTheMenuStartsANewSession() {
        val chat = open()
        shown(chat, "Support").performClick()
        submit(chat)
        shown(chat, "Which email should support write to?")
        // Restarting from the menu must open a second server session and drop the earlier question
        // from the list.
        org.robolectric.Shadows.shadowOf(chat).clickMenuItem(R.id.restart)
        waitFor { server.sessions().size == 2 }
        shown(chat, "Hello there! What do you need help with?")
        assertTrue(GcChats.text(chat, "Which email should support write to?") == null)
    }

    @Test
    fun sessionVariablesUpdatedDuringTheChatReachTheSession() {
        val chat = open()
        shown(chat, "Hello there! What do you need help with?")
        // Variables updated during the chat are posted to the sessions variables path, and the
        // test reads the new value back from the session.
        ZohoGC.getInstance(chat).updateSessionVariables(arrayListOf(hashMapOf<String, Any>("name" to "visitorName", "value" to "Bob")))
        waitFor { requests(server, "POST api/v1/gc/public/sessions/variables").isNotEmpty() }
        assertEquals("Bob", server.sessions().single().variables["visitorName"])
    }

    @Test
    fun theEndOfABotThatRestartsStartsANewSession() {
        val chat = open()
        // "Nothing" leads to the bot's goodbye, which ends the conversation.
        shown(chat, "Nothing").performClick()
        submit(chat)
        // With the default bot, the end of the conversation starts a second session rather than
        // closing the screen.
        waitFor { server.sessions().size == 2 }
        shown(chat, "Hello there! What do you need help with?")
    }

    @Test
    fun theEndOfABotThatDeletesClosesTheChat() {
        // bot2 is the bot whose end closes the chat, so the test waits for the activity to be
        // finishing.
        val chat = open("gc.bot" to "bot2")
        shown(chat, "Nothing").performClick()
        submit(chat)
        waitFor { chat.isFinishing }
    }

    @Test
    fun theZiaServiceTypeStartsItsSessionAndAnswersAChosenButton() {
        // With gc.type set to ZIA, the session starts and answers go through the bots/public
        // paths, each called once, and not through gc/public.
        val chat = open("gc.type" to "ZIA")
        shown(chat, "Support").performClick()
        submit(chat)
        shown(chat, "Which email should support write to?")
        assertEquals(1, requests(server, "POST api/v1/bots/public/sessions/initiate").size)
        assertEquals(1, requests(server, "POST api/v1/bots/public/sessions/chat").size)
    }

    @Test
    fun anUploadedFileReachesTheBotAndTheFileItSendsBackIsDownloaded() {
        val chat = GcChats.open("Guided flow", "gc.url" to server.url())
        shown(chat, "Support").performClick()
        submit(chat)
        // Skipping the email step leads this flow to its file input.
        shown(chat, "Skip").performClick()
        shown(chat, "We will write to . Attach a screenshot of the problem.")
        // The file input's upload button opens the file chooser; it hands back the picked file.
        GcChats.shownViews(chat, com.zoho.desk.conversation.R.id.action_button).last().performClick()
        // The chooser intent carries the message as its payLoad extra, and that message is copied
        // into the result so the chat can match the file to its input.
        val asked = org.robolectric.Shadows.shadowOf(chat).nextStartedActivityForResult.intent
        // 60,000 bytes that count up and wrap every 256 (0, 1, …, 255, 0, …), so the server's copy
        // can be compared byte for byte.
        val png = java.io.File(chat.cacheDir, "shot.png").apply { writeBytes(ByteArray(60_000) { it.toByte() }) }
        org.robolectric.Shadows.shadowOf(chat).receiveResult(asked, android.app.Activity.RESULT_OK, android.content.Intent()
            .putExtra("uri", png.path).putExtra("payLoad", asked.getParcelableExtra<com.zoho.desk.conversation.pojo.Message>("payLoad")))
        submit(chat)
        shown(chat, "Thank you, there. Here is your ticket.")
        // Picks the first inbound ATTACHMENT message of the session; its attachment id is the key
        // for the file the server stored.
        val sent = server.sessions().single().messages.first { it["direction"].asString == "in" && it["type"].asString == "ATTACHMENT" }
        org.junit.Assert.assertArrayEquals(png.readBytes(), server.file(sent["attachment"].asJsonObject["id"].asString))
        // The bot's file is downloaded (ZDDownloadWorker) into the flow's folder.
        val folder = java.io.File(chat.filesDir, "flow1")
        // The downloaded file's name only has to end in "_ticket.txt", so whatever prefix the
        // download gives it still matches.
        waitFor { folder.listFiles()?.any { it.name.endsWith("_ticket.txt") && it.readText() == "Stand-in file ticket.txt" } == true }
    }

    @Test
    fun aPlacePickedOnTheMapIsSentAsTheLocationInput() {
        val chat = GcChats.open("Guided flow", "gc.url" to server.url())
        shown(chat, "Sales").performClick()
        submit(chat)
        shown(chat, "Here is our price list. Where are you?")
        GcChats.shownViews(chat, com.zoho.desk.conversation.R.id.location).last().performClick()
        // The map screen is built from the intent that the chat started when the location view was
        // tapped.
        val map = org.robolectric.Robolectric.buildActivity(com.zoho.desk.conversation.map.ZDMapActivity::class.java,
            org.robolectric.Shadows.shadowOf(chat).nextStartedActivity).setup().visible().get()
        // The map has its message; the place is the one the device's location fix gives (Robolectric has none).
        waitFor { map.viewModel.messages.value != null }
        // Longitude 80.25 and latitude 12.5 reach the server's answer as "12.5,80.25", that is,
        // latitude first.
        map.loadMap(80.25, 12.5)
        shown(map, "Done").performClick()
        submit(chat)
        shown(chat, "Thank you, there. Goodbye!")
        assertEquals("12.5,80.25", server.sessions().single().answer)
    }

    @Test
    fun clearDataEmptiesTheBotsChat() {
        val chat = open()
        shown(chat, "Hello there! What do you need help with?")
        // Clearing bot1's data while its chat is open has to remove the messages already shown.
        GcChats.clear("bot1")
        waitFor { GcChats.text(chat, "Hello there! What do you need help with?") == null }
    }
}
