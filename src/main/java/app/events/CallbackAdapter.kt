package app.events

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.widget.Toast
import androidx.lifecycle.Observer
import app.chat.network.ChatCallback
import app.runner.ServiceBinding
import chat.ui.FragmentClickListener
import chat.ui.TransferErrorToast
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.y_2
import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.a_2
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import l9.OnCompleteListener
import l9.Task
import session.ChatHelper

/**
 * One adapter serves several callback interfaces. target is cast to the type each method expects,
 * so a target of the wrong type fails with ClassCastException only when that callback fires.
 */
class CallbackAdapter(
    val kind: Int,
    val target: Any?
) : TimeZoneItemClickListener.Callback, OnCompleteListener<Any?>, Observer<Any?>, ChatCallback {

    override fun apply(o: Any?): Any? {
        val store = target as TimeZoneItemClickListener
        val database = o as SQLiteDatabase
        // The dropped-event log is cleared and the upload time stamped on the same database handle
        // the caller passes in.
        database.compileStatement("DELETE FROM log_event_dropped").execute()
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.timestamp()).execute()
        return null
    }

    override fun onSelect(s: String, i: Int) {
        (target as FragmentClickListener).owner.handler.post(TransferErrorToast(target, i))
    }

    override fun onChanged(o: Any?) {
        val host = target as a_2
        val info = o as ZDGCSessionInfo

        // Only SESSION_EXPIRED triggers cleanup. Every other session state is ignored.
        if (info == ZDGCSessionInfo.SESSION_EXPIRED) {
            Toast.makeText(
                host.context,
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SESSION_EXPIRED),
                Toast.LENGTH_SHORT
            ).show()

            val s = if (host.R0) host.P0 else host.Q0

            val context: Context = host.requireContext()
            ChatHelper.clearData(s, context, com.zoho.gc.livechat.b_2(host))

            val childFragmentManager = host.getChildFragmentManager()
            val transaction = androidx.fragment.app.b_2(childFragmentManager)

            // Drop the chat screen left over from the expired session
            if (host.getChildFragmentManager().D("chatTag") != null) {
                val fragment = host.getChildFragmentManager()
                    .D("chatTag") as ChatFragment
                transaction.o(fragment)
            }
            // Commits even when no chat fragment was found, in which case the transaction holds no
            // removal.
            transaction.h()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // kind selects which completion callback this adapter serves
        when (kind) {
            1 -> {
                val callback = target as ServiceBinding.Callback
                // The task's result and success are never read for this kind. Completion alone is
                // signalled.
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
