/*
 * A Runnable that picks one of several unrelated tasks by kind and casts target to the type that
 * task expects. Kind 0 performs Firebase notification-delegation setup, but only while a
 * preferences flag is unset. Kind 1 serializes a collection into shared preferences. Kinds 2 to 4
 * each forward to a single call. Kind 5 aligns a toolbar's top margin with the window's visible
 * frame. Every other kind calls c() on target. Pairing a kind with the wrong target type fails
 * with a ClassCastException when run() is called.
 */
package app.runner

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.widget.RelativeLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.reactnativecommunity.picker.d_2
import com.zoho.livechat.android.ViewChatImagesActivity
import app.datepicker.n_2
import fe.c_2
import l9.k_2
import l9.m_2
import app.runner.d0
import app.runner.x_2
import gesture.s_2

class TaskRunner(private val kind:Int, private val target:Any) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val messaging = target as FirebaseMessaging
                // Falls back to messaging.d itself when it has no application context.
                val applicationContext = messaging.d.applicationContext ?: messaging.d
                val sharedPreferences = applicationContext.getSharedPreferences(
                    "com.google.firebase.messaging",
                    Context.MODE_PRIVATE
                )
                // A missing flag reads as false, so setup proceeds. This runner only reads the
                // flag and never sets it.
                if (!sharedPreferences.getBoolean("proxy_notification_initialized", false)) {
                    // Delegation defaults to enabled, and only an explicit manifest meta-data
                    // entry can change it.
                    var delegate = true
                    val context = messaging.d.applicationContext
                    // A NameNotFoundException is swallowed, so delegate keeps its default of true.
                    try {
                        val packageManager = context.packageManager
                        if (packageManager != null) {
                            val applicationInfo = packageManager.getApplicationInfo(
                                context.packageName,
                                PackageManager.GET_META_DATA
                            )
                            if (applicationInfo != null) {
                                val bundle = applicationInfo.metaData
                                // The containsKey check matters because getBoolean returns false
                                // for a missing key, which would turn delegation off.
                                if (bundle != null && bundle.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                    delegate = applicationInfo.metaData.getBoolean(
                                        "firebase_messaging_notification_delegation_enabled"
                                    )
                                }
                            }
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                    // On API 29 and above, x_2 runs with the chosen flag. On older versions,
                    // m_2.e(null) is called instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        x_2(messaging.d, delegate, k_2<Void>()).run()
                    } else {
                        m_2.e(null)
                    }
                }
            }
            1 -> {
                val editor = target as d0
                // The lock on editor.d is held during iteration and the write, so code that locks
                // the same object cannot change the collection mid-write.
                synchronized(editor.d) {
                    val preferencesEditor = editor.a.edit()
                    val builder = StringBuilder()
                    // Every item is followed by the separator editor.c, including the last one.
                    // For example, items "a" and "b" with separator "," are stored as "a,b,".
                    for (item in editor.d) {
                        builder.append(item)
                        builder.append(editor.c)
                    }
                    // commit() writes synchronously on the calling thread, under the key editor.b.
                    preferencesEditor.putString(editor.b, builder.toString()).commit()
                }
            }
            2 -> {
                d_2.b(target as d_2)
            }
            3 -> {
                (target as s_2).l()
            }
            4 -> {
                (target as n_2).f()
            }
            5 -> {
                val activity = target as ViewChatImagesActivity
                val rect = Rect()
                // rect.top is where the visible area begins; for example, a 63-pixel status bar
                // gives a top margin of 63.
                activity.window.decorView.getWindowVisibleDisplayFrame(rect)
                val topMargin = rect.top
                val layoutParams = ViewChatImagesActivity.toolbar.layoutParams as RelativeLayout.LayoutParams
                layoutParams.topMargin = topMargin
                // Assigning layoutParams back to the static toolbar requests a relayout with the
                // new margin.
                ViewChatImagesActivity.toolbar.layoutParams = layoutParams
            }
            else -> {
                (target as c_2).c()
            }
        }
    }
}
