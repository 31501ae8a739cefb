/*
 * Runs the host app end to end under Robolectric. It starts a portal server with liveChat set and
 * a local visitor chat server, then opens the host's "Portal visitor chat" entry and taps the
 * portal home's Live Chat card. It checks that the card starts ChatActivity, and that a message
 * sent there reaches the chat server together with a device record for the same visitor id. The
 * finally block stops both servers and sets the chat interface held by DeskCommonUtil back to
 * null.
 */
package com.zoho.desk.chat

import android.content.Intent
import app.chat.util.StringUtils
import com.zoho.desk.asap.asap_community.CommunityHost
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.livechat.android.ui.activities.ChatActivity
import host.app.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import portalserver.PortalServer
import standin.visitorchat.VisitorChatServer

/** The portal's chat entry (the host's "Portal visitor chat"): the portal home's Live Chat card opens the visitor chat. */
// a tall screen: the Live Chat card is the home's fourth
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class PortalChatTest {

    @Test
    fun theHomesLiveChatCardOpensTheVisitorChatAndItsMessageIsSent() {
        val portal = PortalServer.start().apply { liveChat = true }
        val chat = VisitorChatServer().start()
        try {
            // The community state is reset before the host activity is built, so nothing from an
            // earlier test is reused.
            CommunityHost.reset()
            // Both server URLs travel to the host as intent extras.
            val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
                .putExtra("portal.url", portal.url()).putExtra("visitor_chat_server", chat.url())
            val host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
            host.entries.first { it.label == "Portal visitor chat" }.open(host)
            // Opening the entry starts the portal asynchronously, so this polls until an activity
            // has been started. peekNextStartedActivity leaves that intent queued for
            // CommunityHost.open.
            CommunityHost.await { shadowOf(host).peekNextStartedActivity() != null }
            val home = CommunityHost.open(host)
            CommunityHost.tap(home, "ASAPHomeWithHeaderScreen", "zpHomeCard", "Live Chat")
            // nextStartedActivity consumes the intent, so the card must start ChatActivity
            // directly, with no activity in between.
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, opened.component!!.className)
            // visible() attaches the window so the fragment's input views can take text and
            // clicks.
            val screen = Robolectric.buildActivity(ChatActivity::class.java, opened).setup().visible().get()
            screen.chatFragment.inputViews.messageInput.setText("Hello from the portal")
            screen.chatFragment.inputViews.sendButton.performClick()
            // Sending is asynchronous. This waits until the server holds both the visitor's
            // conversation and at least one registered device.
            CommunityHost.await { chat.conversationOf(StringUtils.getVisitorId()) != null && chat.devices.isNotEmpty() }
            assertEquals("Hello from the portal", chat.conversationOf(StringUtils.getVisitorId()).question)
            // the portal's chat registered this device for the visitor
            assertEquals(StringUtils.getVisitorId(), chat.devices.single().getString("visitor_id"))
        } finally {
            DeskCommonUtil.getInstance().setChatInterface(null)
            chat.stop()
            portal.close()
        }
    }
}
