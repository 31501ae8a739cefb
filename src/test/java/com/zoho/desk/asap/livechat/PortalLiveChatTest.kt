package com.zoho.desk.asap.livechat

import android.content.Intent
import com.zoho.gc.livechat.GcChats
import com.zoho.gc.livechat.GcChats.requests
import com.zoho.gc.livechat.GcChats.shown
import com.zoho.gc.livechat.GcChats.submit
import host.app.HostActivity
import com.zoho.gc.livechat.GCChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portalserver.PortalServer
import standin.chat.ChatServer

/** The host's "Portal live chat" entry (ZDPortalLiveChat.init and show, service type ASAP) against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PortalLiveChatTest {

    private val chat = ChatServer.start()
    private val portal = PortalServer.start().also { it.useChat(chat) }

    @After
    fun stop() {
        // The host's live chat outlives the test (statics): the portal screens of later tests have none.
        System.clearProperty("com.zoho.messenger.server")
        com.zoho.desk.asap.common.utils.DeskCommonUtil.getInstance().setGcInterface(null)
        com.zoho.desk.asap.livechat.util.LiveChatSettings.isLiveChatEnabled = false
        chat.stop()
        portal.close()
    }

    private fun host(): HostActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
            .putExtra("portal.url", portal.url()).putExtra("livechat.messaging", chat.messagingAddress())
        return Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
    }

    private fun openChat(host: HostActivity): GCChatActivity {
        host.entries.first { it.label == "Portal live chat" }.open(host)
        GcChats.waitFor { shadowOf(host).peekNextStartedActivity() != null }
        return GcChats.start(host)
    }

    @Test
    fun theBotsAnswerToAChosenButtonArrivesOverTheSocket() {
        val screen = openChat(host())
        shown(screen, "Support").performClick()
        submit(screen)
        // The chat call's answer is the user's message; the bot's next step comes over the socket only.
        shown(screen, "Which email should support write to?")
        assertTrue(chat.connected(chat.sessions().single().wmsId()))
        assertEquals(1, requests(chat, "POST imapi/integrations/imtalk.do?action=chat").size)
    }

    /** Reopened, the stored session's history is refused as expired: its data is cleared and a new session starts. */
    @Test
    fun aSessionTheServerForgotIsClearedAndANewOneStarts() {
        val host = host()
        shown(openChat(host), "Support")
        val first = chat.sessions().single().id
        chat.expireSessions()
        val again = openChat(host)
        GcChats.waitFor { chat.sessions().any { it.id != first } }
        shown(again, "Support")
    }

    /** A file input's upload (action attach) is stored by the chat service and the submitted input names it. */
    @Test
    fun anUploadedFileReachesTheChat() {
        val screen = openChat(host())
        shown(screen, "Support").performClick()
        submit(screen)
        shown(screen, "Skip").performClick()
        shown(screen, "We will write to . Attach a screenshot of the problem.")
        GcChats.shownViews(screen, com.zoho.desk.conversation.R.id.action_button).last().performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        val png = java.io.File(screen.cacheDir, "shot.png").apply { writeBytes(ByteArray(60_000) { it.toByte() }) }
        shadowOf(screen).receiveResult(asked, android.app.Activity.RESULT_OK, Intent().putExtra("uri", png.path)
            .putExtra("payLoad", asked.getParcelableExtra<com.zoho.desk.conversation.pojo.Message>("payLoad")))
        submit(screen)
        GcChats.waitFor { chat.sessions().single().messages.any { it["direction"].asString == "in" && it["type"].asString == "ATTACHMENT" } }
        val sent = chat.sessions().single().messages.first { it["direction"].asString == "in" && it["type"].asString == "ATTACHMENT" }
        org.junit.Assert.assertArrayEquals(png.readBytes(), chat.file(sent["attachment"].asJsonObject["id"].asString))
    }
}
