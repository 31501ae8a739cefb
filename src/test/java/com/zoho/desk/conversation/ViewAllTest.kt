/*
 * Checks that a bot message with seven reply buttons shows a shortened list in the chat. It also
 * checks that the view-all screen lists all seven options and narrows them with a search query.
 * The option chosen there must end up stored as the only selected layout of the message in the
 * chat data store. The test follows the whole path from the chat's view-all link to the store.
 */
package com.zoho.desk.conversation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.Chats.Col
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.detail.ZDViewAllActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ViewAllTest {

    @Test
    fun viewAllShowsEveryOptionSearchesAndStoresTheChoice() {
        val options = (1..7).map { Col("BUTTON", """{"text":"Option $it","value":"$it","action":"REPLY"}""", "b$it") }
        val (chat, rows) = Chats.botMessage(*options.toTypedArray())
        // The inline list holds five items, fewer than the seven options, which is why the
        // view-all link is offered.
        assertEquals(5, rows.adapter!!.itemCount)
        chat.findViewById<View>(R.id.view_all).performClick()
        // The click only records the started intent on the shadow, so the test builds the view-all
        // activity from that intent itself.
        val all = Robolectric.buildActivity(ZDViewAllActivity::class.java, shadowOf(chat).nextStartedActivity).setup().visible().get()
        val list = all.findViewById<RecyclerView>(R.id.column_list)
        Chats.waitFor { list.adapter!!.itemCount == 7 }
        all.onQueryTextChange("Option 7")
        // Both the adapter count and the laid-out child count must drop to one before the
        // remaining row is clicked.
        Chats.waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        Chats.text(list, "Option 7").performClick()
        val store = NewChatDataStoreFactory.create(all)
        Chats.waitFor {
            var selected = listOf<String>()
            // The store is queried on a separate thread that is joined at once; waitFor repeats
            // the query until only layout "b7" is selected.
            thread { selected = store.findMessage("b1")!!.chatLayouts.filter { it.isSelected }.map { it.id } }.join()
            selected == listOf("b7")
        }
    }
}
