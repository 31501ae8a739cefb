package com.zoho.gc.livechat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.app.HostActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.chat.ChatServer

/** Test helpers: the host's entries against the chat stand-in, and the views they show. */
object GcChats {

    /**
     * Clears what an earlier test stored for [ids] (the chat's stores outlive a test) through
     * ZohoGC.clearData, and waits for it.
     */
    fun clear(vararg ids: String) {
        ids.forEach { id ->
            val done = java.util.concurrent.CountDownLatch(1)
            ZohoGC.getInstance(RuntimeEnvironment.getApplication()).clearData(id, object : com.zoho.gc.gc_base.ZDChatCallback.ZDClearDataCallback {
                override fun onSuccess() = done.countDown()
                override fun onFailed(exception: Exception) = done.countDown()
            })
            done.await()
        }
    }

    /** Taps the host's entry [label] with [settings] and starts the chat screen it asks for. */
    fun open(label: String, vararg settings: Pair<String, String>): GCChatActivity {
        // WorkManager (the downloads) for this test's app, as the manifest's startup provider makes it on a
        // device: Robolectric runs no provider, names no process and would keep an earlier test's.
        val app = RuntimeEnvironment.getApplication()
        androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImpl(app,
            androidx.work.Configuration.Builder().setDefaultProcessName(app.packageName).build()))
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
        settings.forEach { intent.putExtra(it.first, it.second) }
        val host = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        host.entries.first { it.label == label }.open(host)
        return start(host)
    }

    /** Starts the chat screen that [from] asked for. */
    fun start(from: Activity): GCChatActivity {
        val next = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(GCChatActivity::class.java, next).setup().visible().get()
    }

    /**
     * Runs the main looper until [done] holds, for up to 30 seconds: the chat waits on the network, its
     * store and its list, and spaces the bot's messages 700 ms apart.
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf()

    /** The shown view of [activity] with [text], if there is one; the chat list is at its newest row. */
    fun text(activity: Activity, text: String): TextView? =
        newest(activity).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /** The views of [activity] once its chat list is scrolled to its newest row. */
    private fun newest(activity: Activity): List<View> {
        all(activity.window.decorView).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
            .filter { it.id == com.zoho.desk.conversation.R.id.chat_list }
            .forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
        return all(activity.window.decorView)
    }

    /** The shown views of [activity] with [id], once there is one (the chat list at its newest row). */
    fun shownViews(activity: Activity, id: Int): List<View> {
        waitFor { newest(activity).any { it.id == id && it.isShown } }
        return newest(activity).filter { it.id == id && it.isShown }
    }

    /** Waits until [activity] shows [text] and returns its view. */
    fun shown(activity: Activity, text: String): TextView {
        waitFor { text(activity, text) != null }
        return text(activity, text)!!
    }

    /** Taps the newest message's Submit button once the chat enables it. */
    fun submit(activity: Activity) {
        waitFor { submitButton(activity)?.isEnabled == true }
        submitButton(activity)!!.performClick()
    }

    private fun submitButton(activity: Activity) = newest(activity)
        .filterIsInstance<com.google.android.material.button.MaterialButton>()
        .lastOrNull { it.isShown && it.text.toString() in listOf("Send", "Submit") }

    /** Types [value] into the newest message's input box. */
    fun type(activity: Activity, value: String) {
        waitFor { inputBox(activity) != null }
        inputBox(activity)!!.setText(value)
    }

    private fun inputBox(activity: Activity) = newest(activity)
        .filter { it.id == com.zoho.desk.conversation.R.id.chat_list }
        .flatMap { all(it) }.filterIsInstance<android.widget.EditText>().lastOrNull { it.isShown }

    /** The requests the chat stand-in got whose line starts with [prefix]. */
    fun requests(server: ChatServer, prefix: String): List<String> =
        synchronized(server.requests) { server.requests.filter { it.startsWith(prefix) } }
}
