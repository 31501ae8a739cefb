/*
 * Each test writes one bot LAYOUT message through Chats.botMessage and opens ChatHostActivity on
 * it. It then works the column rows inside that message's nested RecyclerView. Every action the
 * chat sends is recorded in the host's actions list as a name and data pair, and the assertions
 * read that list. Some tests call bindViewHolder directly to bind a holder again, or to another
 * position as recycling does. They then check that the row takes the new row's kind and sends each
 * event only once.
 */
package com.zoho.desk.conversation

import android.view.MotionEvent
import android.view.View
import com.zoho.desk.conversation.chat.holder.columnholder.RangeSliderHolder
import android.widget.EditText
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import com.zoho.desk.conversation.Chats.Col
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.database.ZDTimeZoneEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.map.ZDMapActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each bot row kind sends its action to the host. */
@RunWith(RobolectricTestRunner::class)
class BotRowsTest {

    /**
     * Returns the data of the newest recorded action with this name, and throws if no action of
     * that name was sent.
     */
    private fun ChatHostActivity.last(action: String) = actions.last { it.first == action }.second

    @Test
    fun buttonsAndInputsSendTheirValues() {
        val (chat, rows) = Chats.botMessage(
            Col("BUTTON", """{"text":"Yes","value":"yes","action":"REPLY"}""", "yes"),
            Col("INPUT", """{"type":"TEXT"}""", "name"),
            Col("INPUT", """{"type":"SLIDER","min":0,"max":10,"value":5,"step":"1"}""", "rate"),
        )
        // The slider sends its default value when first bound, before any touch, so "5" is already
        // recorded here.
        assertEquals(hashMapOf("layoutId" to "rate", "value" to "5"), chat.last("onSeekBarProgress"))
        Chats.text(rows, "Yes").performClick()
        assertEquals(hashMapOf("buttonId" to "yes", "isSelected" to false), chat.last("onButtonSelection"))
        // single() asserts that the TEXT input is the only EditText among these rows.
        Chats.views<EditText>(rows).single().setText("Ann")
        assertEquals(hashMapOf("layoutId" to "name", "value" to "Ann"), chat.last("onTextChanged"))
    }

    @Test
    fun aRecycledInputRowTakesTheNewRowsKindAndSendsEachEditOnce() {
        val (chat, rows) = Chats.botMessage(
            Col("INPUT", """{"type":"NUMBER","step":"2"}""", "amount"),
            Col("INPUT", """{"type":"TEXT"}""", "name"),
        )
        // The holder created for row 0, the NUMBER input, is bound with row 1's data, the TEXT
        // input, as a recycled view would be.
        val holder = rows.findViewHolderForAdapterPosition(0)!!
        @Suppress("UNCHECKED_CAST")
        (rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 1)
        val box = Chats.views<EditText>(holder.itemView).single()
        // Binding may itself send actions, so the list is cleared and only the edit below is
        // counted.
        chat.actions.clear()
        box.setText("Ann")
        assertEquals("Ann", box.text.toString())
        // Masking with TYPE_MASK_CLASS keeps only the class bits, which must now be TEXT rather
        // than NUMBER.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, box.inputType and android.text.InputType.TYPE_MASK_CLASS)
        // Exactly one event is expected, so a listener left over from the first bind must not fire
        // as well.
        assertEquals(listOf("onTextChanged" to hashMapOf<String, Any>("layoutId" to "name", "value" to "Ann")), chat.actions)
    }

    @Test
    fun aSliderBoundAgainKeepsItsDefaultAndSendsEachSlideOnce() {
        val (chat, rows) = Chats.botMessage(Col("INPUT", """{"type":"SLIDER","min":0,"max":10,"value":5,"step":"1"}""", "rate"))
        val holder = rows.findViewHolderForAdapterPosition(0) as RangeSliderHolder
        // a value-only update while the stored value is still empty
        rows.adapter!!.notifyItemChanged(0, "value")
        // waitFor with a condition that is always true idles the main looper once, for 20 ms, so
        // the change is applied.
        Chats.waitFor { true }
        // The head text must still show the default 5, not the empty stored value.
        assertEquals("5", holder.headView.text.toString())
        @Suppress("UNCHECKED_CAST")
        (rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
        chat.actions.clear()
        val slider = holder.seekBar
        // A point at 95% of the slider's width is far from the default position, so the touch
        // moves the thumb.
        val x = slider.width * 0.95f
        val y = slider.height / 2f
        // Down and up at the same point, 10 ms apart, form one tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        // Two binds have happened, but one tap must give exactly one progress event.
        assertEquals(1, chat.actions.count { it.first == "onSeekBarProgress" })
    }

    @Test
    fun dateRowSendsThePickedDate() {
        val (chat, rows) = Chats.botMessage(Col("INPUT", """{"type":"DATE","displayFormat":"dd/MM/yyyy"}""", "day"))
        // The date is formatted with the same pattern as displayFormat, because the row sends
        // today's date when bound.
        val today = java.text.SimpleDateFormat("dd/MM/yyyy").format(java.util.Date())
        assertEquals(hashMapOf("layoutId" to "day", "value" to today), chat.last("onDatePicked"))
        rows.findViewById<TextView>(R.id.date).performClick()
        (Chats.inDialog("15").parent as View).performClick()
        Chats.inDialog("OK").performClick()
        // Picking day 15 keeps the month and year. For example, today "07/03/2025" gives "15" +
        // "/03/2025", which is "15/03/2025".
        assertEquals("15" + today.substring(2), chat.last("onDatePicked")["value"])
    }

    @Test
    fun dateTimeRowSendsTheTimeZonePicked() {
        val context = RuntimeEnvironment.getApplication()
        // One time zone is put in the store, so the zone dialog has "Asia/Kolkata" to list.
        ZDChatLocalDataStore(ZDChatDb.getInstance(context)!!.chatDao())
            .updateTimeZone(arrayListOf(ZDTimeZoneEntity().apply { timeZones = "Asia/Kolkata" }))
        val (chat, rows) = Chats.botMessage(Col("INPUT", """{"type":"DATETIME","displayFormat":"dd/MM/yyyy","defaultTimeZone":"UTC"}""", "at"))
        // Before any pick, the value ends with the column's defaultTimeZone.
        assertTrue(chat.last("onDatePicked")["value"].toString().endsWith(" UTC"))
        rows.findViewById<TextView>(R.id.time).performClick()
        Chats.inDialog("OK").performClick()
        rows.findViewById<TextView>(R.id.time_zone).performClick()
        (Chats.inDialog("Asia/Kolkata").parent as View).performClick()
        assertTrue(chat.last("onDatePicked")["value"].toString().endsWith(" Asia/Kolkata"))
        // the date picked is sent with the time and zone already set
        rows.findViewById<TextView>(R.id.date).performClick()
        (Chats.inDialog("15").parent as View).performClick()
        Chats.inDialog("OK").performClick()
        val value = chat.last("onDatePicked")["value"].toString()
        // The value is passed as the assertion message so a failure shows it.
        assertTrue(value, value.startsWith("15/") && value.endsWith(" Asia/Kolkata"))
    }

    /**
     * Throws if the row at this position is not laid out.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** A tap as the finger gives it: the listeners of these rows act only on a pressed view. */
    private fun View.tap() { isPressed = true; performClick() }

    /** The store gives a message's layouts back in the order of their ids. */
    @Test
    fun selectionRowsSendTheLayoutChosen() {
        // A content template whose three slots are the text, the value and the source file name.
        val media = """{"text":"%s","value":"%s","action":"REPLY","source":"https://x/%s"}"""
        val (chat, rows) = Chats.botMessage(
            Col("IMAGE", media.format("One", "1", "1.png"), "r1"),
            Col("AUDIO", media.format("Two", "2", "2.mp3"), "r2"),
            Col("VIDEO", media.format("Three", "3", "3.mp4"), "r3"),
            Col("CARD", Chats.CARD, "r4"),
            Col("URL_BUTTON", """{"text":"Site","value":"s","action":"REPLY","source":"https://x"}""", "r5"),
        )
        (0..2).forEach { rows.row(it).findViewById<View>(R.id.radio_button).tap() }
        // The card row is selected through its selection_component view rather than a radio
        // button.
        rows.row(3).findViewById<View>(R.id.selection_component).tap()
        rows.row(4).findViewById<View>(R.id.button).tap()
        // buttonId carries each layout's id, r1 to r5, not its value. Their order follows the
        // order of the taps.
        assertEquals(listOf("r1", "r2", "r3", "r4", "r5"),
            chat.actions.filter { it.first == "onButtonSelection" }.map { it.second["buttonId"] })
    }

    @Test
    fun fileRowAsksTheHostForAFile() {
        // The accept list is given as one comma-separated string.
        val (chat, rows) = Chats.botMessage(Col("INPUT", """{"type":"FILE","accept":"image/png,image/jpeg"}""", "doc"))
        rows.findViewById<View>(R.id.action_button).performClick()
        // accept is passed through unchanged, and value is the "" that Chats.message stores for
        // INPUT columns.
        assertEquals(hashMapOf("layoutId" to "doc", "accept" to "image/png,image/jpeg", "value" to ""), chat.last("onFileUpload"))
    }

    @Test
    fun articleLinkAndRatingReachTheHost() {
        val link = """{"text":"Read","source":"https://kb/a1"}"""
        // Both rows share one link. Row 0 is the URL column and row 1 the URL_LAST column.
        val (chat, rows) = Chats.botMessage(Col("URL", link, "u1"), Col("URL_LAST", link, "u2"))
        rows.row(0).findViewById<View>(R.id.button).performClick()
        rows.row(1).findViewById<View>(R.id.up).performClick()
        assertEquals(hashMapOf("source" to "https://kb/a1"), chat.last("openKbWithUrl"))
        assertEquals(hashMapOf("rating" to "up"), chat.last("rateArticle"))
    }

    @Test
    fun locationRowOpensTheMapPicker() {
        val (chat, rows) = Chats.botMessage(Col("INPUT", """{"type":"LOCATION"}""", "where"))
        rows.findViewById<View>(R.id.location).performClick()
        // The location tap starts the map activity, and its messageId extra is "b1", the id
        // botMessage writes.
        val next = shadowOf(chat).nextStartedActivity
        assertEquals(ZDMapActivity::class.java.name, next.component!!.className)
        assertEquals("b1", next.getStringExtra("messageId"))
    }
}
