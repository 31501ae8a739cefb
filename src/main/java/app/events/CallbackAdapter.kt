/*
 * Routes three unrelated callbacks through one object: a database callback that deletes every row
 * of log_event_dropped and then stamps last_metrics_upload_ms with the clock's time, a selection
 * callback that posts a toast runnable, and a task-completion callback that branches on kind. Each
 * method casts target to a different type, so an adapter only serves the callbacks its target
 * matches, and any other call throws ClassCastException.
 */
package app.events

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.chat.network.ChatCallback
import app.runner.ServiceBinding
import chat.ui.FragmentClickListener
import chat.ui.TransferErrorToast
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.y_2
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import l9.OnCompleteListener
import l9.Task

class CallbackAdapter(
    val kind: Int,
    val target: Any?
) : TimeZoneItemClickListener.Callback, OnCompleteListener<Any?>, ChatCallback {

    override fun apply(o: Any?): Any? {
        val store = target as TimeZoneItemClickListener
        val database = o as SQLiteDatabase
        database.compileStatement("DELETE FROM log_event_dropped").execute()
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.timestamp()).execute()
        return null
    }

    /**
     * The string argument is ignored; only the index reaches TransferErrorToast, together with the
     * same target.
     */
    override fun onSelect(s: String, i: Int) {
        (target as FragmentClickListener).owner.handler.post(TransferErrorToast(target, i))
    }

    override fun onComplete(task: Task<Any?>) {
        // kind selects which completion callback this adapter serves
        when (kind) {
            1 -> {
                val callback = target as ServiceBinding.Callback
                callback.listener.complete(null)
            }
            else -> {
                // Any kind other than 1 hands the task to the messaging module to settle the
                // Promise.
                ReactNativeFirebaseMessagingModule.k(target as Promise, task)
            }
        }
    }
}
