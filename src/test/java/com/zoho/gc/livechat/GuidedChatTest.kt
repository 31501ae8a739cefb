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

    private fun open(vararg settings: Pair<String, String>) = GcChats.open("Guided chat", "gc.url" to server.url(), *settings)

    @Test
    fun showStartsTheBotsSessionWithItsConfigAndLabels() {
        val chat = open()
        shown(chat, "Hello there! What do you need help with?")
        waitFor { chat.findViewById<TextView>(R.id.helpcenter_title).text == "Help bot" }
        waitFor { ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT) == "Send" }
        assertEquals(1, server.sessions().size)
    }

    @Test
    fun aChosenButtonIsSentAndTheStepItLeadsToFollows() {
        val chat = open()
        shown(chat, "Support").performClick()
        submit(chat)
        shown(chat, "Which email should support write to?")
        assertTrue(requests(server, "POST api/v1/gc/public/chat").single().endsWith("{\"selectedElementIds\":[\"1-c_support\"]}"))
    }

    @Test
    fun anInputTheChatRefusesIsNotSentAndAValidOneIs() {
        val chat = open()
        shown(chat, "Support").performClick()
        submit(chat)
        type(chat, "ann@example")
        submit(chat)
        shown(chat, "Enter a valid email address")
        assertEquals(1, requests(server, "POST api/v1/gc/public/chat").size)
        type(chat, "ann@example.com")
        submit(chat)
        shown(chat, "We will write to ann@example.com. Attach a screenshot of the problem.")
        assertTrue(requests(server, "POST api/v1/gc/public/chat").last().endsWith("{\"message\":\"ann@example.com\"}"))
    }

    @Test
    fun aSkippedQuestionGetsTheNextStep() {
        val chat = open()
        shown(chat, "Support").performClick()
        submit(chat)
        shown(chat, "Skip").performClick()
        shown(chat, "We will write to . Attach a screenshot of the problem.")
        assertEquals(1, requests(server, "POST api/v1/gc/public/skip").size)
    }
}
