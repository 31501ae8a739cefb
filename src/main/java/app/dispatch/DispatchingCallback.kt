package app.dispatch

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.a1_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.facebook.react.bridge.Promise
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.util.deliverNonNull
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.asZia.LastMessageCoroutine
import com.zoho.gc.livechat.asZia.ZiaChatViewModel
import com.zoho.gc.livechat.asService.GCChatFragment
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.pojo.ZDGCInfo
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import java.util.concurrent.ScheduledFuture
import l9.Task
import pf.m0_2

// One callback object shared by several owners; kind selects the body that runs for the stored target.
class DispatchingCallback(val kind: Int, val target: Any) : l0.g_2, x7.b_2.a_2<Any?>, l9.j_2<Any?, Any?>, l9.e_2<Any?>, ActivityResultCallback<Any?>, le.b_2<Any?>, Observer<Any?> {

    /**
     * Commits content from an input method. On API 25+ with flag bit 1 set, permission is
     * requested first, and a failure rejects the content by returning false.
     */
    override fun a(content: l0.l_2, flags: Int, opts: Bundle?): Boolean {
        val view = target as View
        val sdkInt = Build.VERSION.SDK_INT
        var extras = opts
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                content.a.b()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val info = content.a.d() as InputContentInfo?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val impl = content.a
        val data = ClipData(impl.description, ClipData.Item(impl.a()))
        // API 31+ uses one builder and lower levels the other; both get the same clip and source
        // value 2.
        val builder: androidx.core.view.g_2.b_2 = if (sdkInt >= 31) {
            androidx.core.view.g_2.a_2(data, 2)
        } else {
            androidx.core.view.g_2.c_2(data, 2)
        }
        builder.a(impl.c())
        builder.setExtras(extras)
        // Reports success only when the call returns null.
        return a1_2.j(view, builder.build()) == null
    }

    /**
     * Kind 6 forwards the value unchanged; kind 8 and every other kind cast the value to a session
     * entity.
     */
    override fun accept(value: Any?) {
        when (this.kind) {
            6 -> deliverNonNull(target as Function1<Any?, Unit>, value)
            8 -> {
                val viewModel = target as ZiaChatViewModel
                viewModel.setCurrentSessionId((value as ZDGCSessionEntity).sessionId)
                // The session id is set before history is loaded and before the last-message
                // coroutine starts.
                viewModel.getHistory(viewModel.botOrFlowId)
                e4.a_2.g(t8.b_2.y(viewModel), m0_2.b, null, LastMessageCoroutine(viewModel, null), 2)
            }
            else -> {
                val viewModel = target as ChatViewModel
                val entity = value as ZDGCSessionEntity
                viewModel.setCurrentSessionId(entity.sessionId)
                val userId = entity.userId
                // The user id goes to the view model and the global setter before
                // onSessionCreated, which receives the view model's copy.
                viewModel.userId = userId
                ZohoGC.setUserId(userId)
                ChatViewModel.onSessionCreated(viewModel, entity, viewModel.userId)
            }
        }
    }

    override fun onChanged(value: Any?) {
        val fragment: Fragment = target as GCChatFragment
        val info = value as ZDGCInfo
        // An empty name leaves both titles untouched; a missing activity, view or action bar is
        // skipped.
        if (info.name.length > 0) {
            val titleView = fragment.activity?.findViewById<TextView>(R.id.helpcenter_title)
            titleView?.text = info.name
            val actionBar = fragment.activity?.actionBar
            actionBar?.title = info.name
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            // Kind 4 cancels without interrupting a running task; any other kind hands the promise
            // and task on.
            4 -> (target as ScheduledFuture<*>).cancel(false)
            else -> ReactNativeFirebaseMessagingModule.i(
                target as Promise,
                task
            )
        }
    }

    override fun then(value: Any?): Task<Any?> {
        val topic = target as String?
        val topicsSubscriber = value as pb.i0_2
        // The task is taken before f() runs on the subscriber, and that same task is returned.
        val task = topicsSubscriber.e(pb.f0_2("U", topic))
        topicsSubscriber.f()
        return task as Task<Any?>
    }

    override fun b(): Any? {
        return (target as w7.d_2).k()
    }

    override fun onActivityResult(result: Any?) {
        ZPlatformBaseFragment.handlePermissionsResult(target as ZPlatformBaseFragment<*>, result as Map<*, *>)
    }
}
