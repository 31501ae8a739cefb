/*
 * Writes messages to the store with Chats.write, opens ChatHostActivity and checks the chat list
 * in several ways. It checks which holder class renders each message kind, and that binding an
 * info holder to another info row clears its transfer text. It also checks that the failed-message
 * sheet's resend and delete reach the host, that scrolling to the top asks once for older
 * messages, that clearData empties the list, and that only the newest bot message's buttons are
 * enabled.
 */
package com.zoho.desk.conversation

import com.zoho.desk.conversation.Chats.Col
import com.zoho.desk.conversation.Chats.message
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.holder.InfoViewHolder
import android.widget.TextView
import com.zoho.gc.gc_base.ZDChatCallback
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    @Test
    fun showsEachMessageKindFromTheStore() {
        // The attachment JSON is reused, with only its MIME type replaced to reach the audio and
        // image holders.
        val file = """{"name":"a.pdf","type":"application/pdf","url":"https://x/a.pdf","size":"10","id":"f1"}"""
        Chats.write(
            message("m3", 3, "out", "LAYOUT", "", Col("TEXT", """{"text":"Pick one"}"""), Col("BUTTON", """{"text":"Yes","value":"yes"}""")),
            message("m4", 4, "out", "LAYOUT", "", Col("HTML", """{"source":"<b>Hi</b>"}""")),
            message("m5", 5, "out", "LAYOUT", "", Col("IMAGE", """{"text":"One","value":"1","action":"REPLY","source":"https://x/1.png"}""", arrangement = "carousel")),
            message("m6", 6, "in", "TEXT", """{"message":"hello"}"""),
            message("m7", 7, "in", "LOCATION", """{"latitude":"12.5","longitude":"80.2"}"""),
            message("m8", 8, "in", "LAYOUT", "", Col("CARD", Chats.CARD)),
            message("m9", 9, "in", "ATTACHMENT", file.replace("application/pdf", "audio/mp3")),
            message("m10", 10, "in", "ATTACHMENT", file),
            message("m11", 11, "out", "INFO", """{"message":"Agent joined"}"""),
            message("m12", 12, "out", "TEXT", """{"message":"https://help.x/articles/how"}"""),
            message("m13", 13, "out", "EXTERNAL_INFO", """{"message":"Submit a ticket"}"""),
            message("m14", 14, "out", "ATTACHMENT", file.replace("application/pdf", "image/png")),
            message("m15", 15, "out", "ATTACHMENT", file),
            message("m16", 16, "out", "TEXT", """{"message":"Thanks"}"""),
        )
        val chat = Chats.open()
        // The store holds 14 messages, but the list has 16 items: a SyncViewHolder row comes first
        // and a BasicViewHolder row comes last.
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 16 }
        // Chats.holder scrolls each position into view, because off-screen positions have no
        // holder.
        val kinds = (0 until 16).map { Chats.holder(chat, it).javaClass.simpleName }
        // Each message in order maps to one holder. For example, the "in" PDF attachment m10 uses
        // FileAttachmentHolder, while the "out" one, m15, uses AttachmentViewHolder.
        assertEquals(
            listOf(
                "SyncViewHolder", "ColumnListHolder", "RichTextHolder", "LayoutViewHolder", "TextChatViewHolder",
                "TextChatViewHolder", "CardPagerHolder", "VideoAttachmentHolder", "FileAttachmentHolder",
                "InfoTextViewHolder", "ArticleViewHolder", "SubmitTicketViewHolder", "ImagePreviewHolder",
                "AttachmentViewHolder", "TextMessageViewHolder", "BasicViewHolder"
            ), kinds
        )
    }

    @Test
    fun aRecycledActionRowDropsTheTransferText() {
        // Two INFO messages. Only the transfer row shows text, which is how it is told apart
        // below.
        Chats.write(message("a1", 1, "out", "INFO", """{"type":"TRANSFER","subType":"AGENT"}"""),
            message("a2", 2, "out", "INFO", """{"type":"ENDED","subType":"CHAT"}"""))
        val chat = Chats.open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) >= 3 }
        val holders = (0 until chat.list.adapter!!.itemCount).map { Chats.holder(chat, it) }
        // The transfer row is the info holder whose text is not empty.
        val transfer = holders.filterIsInstance<InfoViewHolder>().first { it.info.text.isNotEmpty() }
        // The transfer holder is bound with the other info row's position, and its old text must
        // be emptied rather than kept.
        @Suppress("UNCHECKED_CAST")
        (chat.list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(transfer,
            holders.indexOfFirst { it is InfoViewHolder && it !== transfer })
        assertEquals("", transfer.info.text.toString())
    }

    @Test
    fun failedMessageSheetResendsOrDeletes() {
        // A failed "in" message, whose chat.message text is shown so it can be tapped.
        Chats.write(message("u1", 1, "in", "TEXT", """{"message":"hi"}""").apply { chat.status = "ERROR"; chat.message = "Not sent" })
        val chat = Chats.open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 2 }
        val error = Chats.text(Chats.holder(chat, 0).itemView, "Not sent")
        error.performClick()
        // The sheet is taken as the dialog shown last. It is opened twice, once for resend and
        // once for delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.resend).performClick()
        error.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
        assertEquals(listOf("resend", "deleteMessage"), chat.actions.map { it.first })
    }

    @Test
    fun scrollingUpAsksForOlderMessagesOnce() {
        // Indexes 5 to 24 give 20 messages. With the two extra rows, the list holds 22 items.
        Chats.write(*(5L..24L).map { message("t$it", it, "in", "TEXT", """{"message":"m$it"}""") }.toTypedArray())
        val chat = Chats.open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 22 }
        // The first scroll reaches the top, and the second scrolls further. Both together may send
        // only one request.
        chat.list.scrollBy(0, -100000)
        chat.list.scrollBy(0, -10)
        Chats.waitFor { chat.actions.isNotEmpty() }
        // Exactly one syncChat action is expected, whose fromIndex is 5, the oldest index held.
        assertEquals(listOf("syncChat" to hashMapOf<String, Any>("fromIndex" to 5L)), chat.actions)
    }

    @Test
    fun clearDataEmptiesTheChat() {
        Chats.write(message("t1", 1, "in", "TEXT", """{"message":"hi"}"""))
        val chat = Chats.open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 2 }
        var cleared = false
        ZDChatSDK.clearData(ChatHostActivity.BOT, chat, object : ZDChatCallback.ZDClearDataCallback {
            override fun onSuccess() { cleared = true }
            override fun onFailed(exception: Exception) {}
        })
        // Waits both for the callback and for the adapter to empty.
        Chats.waitFor { cleared && chat.list.adapter!!.itemCount == 0 }
    }

    @Test
    fun onlyTheNewestBotMessageCanBeAnswered() {
        val button = """{"text":"%s","value":"v","action":"REPLY"}"""
        // No ids are given, so each Col's id comes from its type and its content's hash.
        Chats.write(message("q1", 1, "out", "LAYOUT", "", Col("BUTTON", button.format("Old"))),
            message("q2", 2, "out", "LAYOUT", "", Col("BUTTON", button.format("New"))))
        val chat = Chats.open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 3 }
        val old = Chats.holder(chat, 0).itemView
        val new = Chats.holder(chat, 1).itemView
        Chats.waitFor { Chats.views<View>(old).any { it is TextView && it.text == "Old" } && Chats.views<View>(new).any { it is TextView && it.text == "New" } }
        // The older bot message's button is disabled while the newest one's stays enabled.
        assertEquals(false, Chats.text(old, "Old").isEnabled)
        assertEquals(true, Chats.text(new, "New").isEnabled)
    }
}
