/*
 * Stores a location row whose value already holds a coordinate pair and opens the map picker from
 * that row. After Done, it checks that the activity finishes and that the value is written back to
 * the store. It also checks that the value is rounded, and that the chat list shows it.
 */
package com.zoho.desk.conversation

import android.view.View
import com.zoho.desk.conversation.Chats.Col
import com.zoho.desk.conversation.Chats.message
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.map.ZDMapActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MapPickerTest {

    @Test
    fun doneWritesThePickedLocationIntoTheLocationRow() {
        Chats.write(message("l1", 1, "out", "LAYOUT", "", Col("INPUT", """{"type":"LOCATION"}""", "where")).apply {
            // The latitude has seven decimals, so the rounding below can be seen.
            chatLayouts[0].value = "12.1234567,80.2"
        })
        val chat = Chats.open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 2 }
        Chats.holder(chat, 0).itemView.findViewById<View>(R.id.location).performClick()
        val map = Robolectric.buildActivity(ZDMapActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        // Done is only pressed after the map's view model holds a location.
        Chats.waitFor { map.viewModel.location != null }
        Chats.text(map.window.decorView, "Done").performClick()
        assertTrue(map.isFinishing)
        val store = NewChatDataStoreFactory.create(chat)
        Chats.waitFor {
            var value = ""
            // The store is read on a separate thread and joined, as Chats.write does for writes.
            thread { value = store.findMessage("l1")!!.chatLayouts[0].value }.join()
            // The value is rounded to five decimals: 12.1234567 becomes 12.12346, and 80.2 is left
            // as it is.
            value == "12.12346,80.2"
        }
        Chats.waitFor { Chats.views<android.widget.TextView>(chat.list).any { it.text == "12.12346,80.2" } }
    }
}
