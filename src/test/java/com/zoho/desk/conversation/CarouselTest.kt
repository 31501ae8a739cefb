/*
 * Writes message "c1" with three carousel columns, two IMAGE and one VIDEO, and opens
 * ZDCarouselActivity on it. The activity receives a type, a start position and isClickable as
 * extras. One test checks that the pager holds only the columns of the requested type, that a page
 * can be chosen, and that Done returns the message with only that layout selected. The other
 * checks that a VIDEO pager shows just the one video page.
 */
package com.zoho.desk.conversation

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zoho.desk.conversation.Chats.Col
import com.zoho.desk.conversation.Chats.message
import com.zoho.desk.conversation.carousel.ZDCarouselActivity
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarouselTest {

    /**
     * The value also names the file in source, so each page has a distinct source.
     */
    private fun media(text: String, value: String) = """{"text":"$text","value":"$value","action":"REPLY","source":"https://x/$value"}"""

    private fun open(type: String, position: Int): ZDCarouselActivity {
        // Chats.write deletes the bot's stored data first, so each call leaves only this message
        // in the store.
        Chats.write(message("c1", 1, "out", "LAYOUT", "",
            Col("IMAGE", media("One", "f1"), "p1", "carousel"), Col("IMAGE", media("Two", "f2"), "p2", "carousel"),
            Col("VIDEO", media("Three", "f3"), "p3", "carousel")))
        val intent = Intent(RuntimeEnvironment.getApplication(), ZDCarouselActivity::class.java)
            .putExtra("messageId", "c1").putExtra("type", type).putExtra("position", position).putExtra("isClickable", true)
        return Robolectric.buildActivity(ZDCarouselActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun imagePageSelectedIsReturnedToTheChat() {
        val carousel = open("IMAGE", 1)
        // Two of the three columns are IMAGE, so the pager holds 2 pages, and position 1 is p2.
        Chats.waitFor { carousel.pagerAdapter?.count == 2 && carousel.viewPager!!.currentItem == 1 }
        // The page is found through the Layout in its "layout" argument rather than by fragment
        // order.
        val page = carousel.supportFragmentManager.fragments.first { it.arguments?.getParcelable<Layout>("layout")?.id == "p2" }
        page.requireView().findViewById<View>(R.id.radio_button).performClick()
        // Done is only clicked once it is enabled, after the selection.
        Chats.waitFor { carousel.doneButton!!.isEnabled }
        carousel.doneButton!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(carousel).resultCode)
        val answer = shadowOf(carousel).resultIntent.getParcelableExtra<Message>("message")!!
        // Only p2 may come back selected.
        assertEquals(listOf("p2"), answer.chatLayouts.filter { it.isSelected }.map { it.id })
    }

    @Test
    fun videoPagesShowOnlyTheVideos() {
        val carousel = open("VIDEO", 0)
        // Only p3 is a VIDEO, so the pager holds one page.
        Chats.waitFor { carousel.pagerAdapter?.count == 1 && carousel.supportFragmentManager.fragments.isNotEmpty() }
        val page = carousel.supportFragmentManager.fragments.single().requireView()
        // The check passes once some TextView on the page shows "f3", the video's value.
        Chats.waitFor { Chats.views<android.widget.TextView>(page).any { it.text == "f3" } }
    }
}
