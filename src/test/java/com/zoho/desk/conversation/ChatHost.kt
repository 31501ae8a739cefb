package com.zoho.desk.conversation

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/** Test-only host: shows ChatFragment as child "chatTag" and records what the chat sends to the host. */
class ChatHostActivity : AppCompatActivity(), ZDChatActionsInterface {
    val actions = mutableListOf<Pair<String, HashMap<String, Any>>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(host.app.R.style.HostTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = 1 })
        supportFragmentManager.beginTransaction()
            .add(1, ChatFragment.newInstance(SESSION, BOT), "chatTag").commitNow()
    }

    val list: RecyclerView get() = findViewById(R.id.chat_list)

    override fun getCustomHolder(parent: ViewGroup, viewType: Int, l: ZDChatActionsInterface): RecyclerView.ViewHolder? = null
    override fun onAction(message: Message, action: String, data: HashMap<String, Any>) { actions += action to data }
    override fun onAction(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>) { actions += action to data }
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int, m: NewChatModel, l: Layout, c: ChatLayout) {}
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int, pl: List<Any>, m: NewChatModel, l: Layout, c: ChatLayout) {}
    override fun onDataFetch(op: String, messageId: String, layoutId: String, data: HashMap<String, Any>, callback: (HashMap<String, Any>) -> Unit) {}

    companion object {
        const val SESSION = "s1"
        const val BOT = "bot1"
    }
}

/** Messages as the guided-conversation part builds them (ChatUtils.parseMessage) and writes them to the store. */
object Chats {
    const val CARD = """{"action":"REPLY","value":"c","source":{"rows":[{"arrangement":"list","columns":[{"type":"TEXT","text":{"text":"Card"}}]}]}}"""
    /** One column of a LAYOUT message: its type, row arrangement and content JSON. */
    class Col(val type: String, val content: String, val id: String = type.lowercase() + content.hashCode(), val arrangement: String = "list")

    fun message(id: String, index: Long, direction: String, type: String, typeObject: String = "", vararg cols: Col) = Message().apply {
        chat.messageId = id; chat.index = index; chat.direction = direction; chat.type = type
        chat.typeObject = typeObject; chat.sessionId = ChatHostActivity.SESSION; chat.appId = ChatHostActivity.BOT
        chat.createdTime = "2024-01-02T10:00:00.000Z"
        layouts = cols.mapIndexed { i, c -> Layout().apply { this.id = c.id; this.type = c.type; content = c.content; arrangement = c.arrangement; rowIndex = i } }
        chatLayouts = layouts.map { l -> ChatLayout().apply { this.id = l.id; messageId = id; if (l.type == "INPUT") value = "" } }
    }

    fun write(vararg messages: Message) {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val store = NewChatDataStoreFactory.create(context)
        thread { store.deleteApp(ChatHostActivity.BOT); store.insertMessages(messages.toList()) }.join()
    }

    fun open(): ChatHostActivity = Robolectric.buildActivity(ChatHostActivity::class.java).setup().visible().get()

    /** Runs the main looper until [done] holds (the store and the pager work on background threads). */
    fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /** Opens the chat with one answerable bot message made of [cols]; returns the host and its column rows. */
    fun botMessage(vararg cols: Col): Pair<ChatHostActivity, RecyclerView> {
        write(message("b1", 1, "out", "LAYOUT", "", *cols))
        val chat = open()
        Chats.waitFor { (chat.list.adapter?.itemCount ?: 0) == 2 }
        val rows = holder(chat, 0).itemView.findViewById<RecyclerView>(R.id.column_list)
        waitFor { rows.childCount > 0 }
        return chat to rows
    }

    /** The views under [root] (a row, a dialog) of type [T]. */
    inline fun <reified T : View> views(root: View): List<T> = all(root).filterIsInstance<T>()

    fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf()

    /** The view under [root] showing [text]. */
    fun text(root: View, text: String): TextView = views<TextView>(root).first { it.text.toString() == text }

    /** The view showing [text] in the dialog shown last, once it is drawn. */
    fun inDialog(text: String): TextView {
        waitFor { views<TextView>(ShadowDialog.getLatestDialog().window!!.decorView).any { it.text.toString() == text } }
        return text(ShadowDialog.getLatestDialog().window!!.decorView, text)
    }

    /** Scrolls row [position] into view and returns its holder. */
    fun holder(activity: ChatHostActivity, position: Int): RecyclerView.ViewHolder {
        activity.list.scrollToPosition(position)
        waitFor { activity.list.findViewHolderForAdapterPosition(position) != null }
        return activity.list.findViewHolderForAdapterPosition(position)!!
    }
}
