/*
 * Routes several callback interfaces through one object that keeps an int kind and a target. Only
 * accept and onComplete consult kind; every other method casts target straight to the type it
 * needs. a forwards inserted content to a view as a content payload. then builds a task from a
 * topic string, b reads a value from the target, and onActivityResult hands a permissions map to a
 * fragment.
 */
package app.dispatch

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.a1_2
import com.facebook.react.bridge.Promise
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.util.deliverNonNull
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import java.util.concurrent.ScheduledFuture
import l9.Task

// One callback object shared by several owners; kind selects the body that runs for the stored target.
class DispatchingCallback(val kind: Int, val target: Any) : l0.g_2, x7.b_2.a_2<Any?>, l9.j_2<Any?, Any?>, l9.e_2<Any?>, ActivityResultCallback<Any?>, le.b_2<Any?> {

    override fun a(content: l0.l_2, flags: Int, opts: Bundle?): Boolean {
        val view = target as View
        val sdkInt = Build.VERSION.SDK_INT
        var extras = opts
        // Only on API 25 or later with bit 1 of flags set is b called first; if it throws, a
        // warning is logged and false is returned, so nothing reaches the view. With flags 0,
        // extras stays opts, which may be null.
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
        val builder: androidx.core.view.g_2.b_2 = if (sdkInt >= 31) {
            androidx.core.view.g_2.a_2(data, 2)
        } else {
            androidx.core.view.g_2.c_2(data, 2)
        }
        builder.a(impl.c())
        builder.setExtras(extras)
        // Returns true only when a1_2.j returns null.
        return a1_2.j(view, builder.build()) == null
    }

    /**
     * Kind 6 forwards the value unchanged. (The session consumers of the guided chat are
     * com.zoho.gc.livechat.asZia.ZiaSessionConsumer and asap.SessionCreatedConsumer.)
     */
    override fun accept(value: Any?) {
        when (this.kind) {
            6 -> deliverNonNull(target as Function1<Any?, Unit>, value)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            // Cancels without interrupting a running task; any other kind forwards the task to the
            // Promise handler.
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
        val task = topicsSubscriber.e(pb.f0_2("U", topic))
        // f is called after e has produced the task, and that task is returned whatever f does.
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
