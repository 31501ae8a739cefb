/*
 * Forwards callbacks to one stored target, casting it per call: apply runs the database's a(),
 * onClose hands the search bar view to SearchBarView.f, and onSelectionUpdated updates a
 * SelectionDialogFragment. then ignores the target and turns a task's Bundle result into a string
 * result or an IOException.
 */
package androidx.room

import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.SearchView
import com.swmansion.rnscreens.SearchBarView
import app.chat.network.NetworkMarker
import l9.Task
import l9.TaskContinuation
import ma.SelectionListener
import n.ApplyFunction
import chat.ui.SelectionDialogFragment
import java.io.IOException

/**
 * Forwards each callback it implements to the object it was created with.
 */
class ActionDispatcher(val target: Any) :
    ApplyFunction<Any?, Any?>, TaskContinuation<Any?, Any?>, SearchView.OnCloseListener, SelectionListener,
    NetworkMarker {

    override fun apply(o: Any?): Any? {
        (target as RoomDatabase).a()
        // Always returns null; the call is made only for its effect on the database.
        return null
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        // A null Bundle is reported the same way as an unrecognised one, as SERVICE_NOT_AVAILABLE.
        val bundle = task.k(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        val string: String? = bundle.getString("registration_id")
        // Keys are tried in a fixed order: registration_id, then unregistered, then error. The
        // first non-null value of the first two is returned.
        return if (string != null) {
            string
        } else {
            val string2: String? = bundle.getString("unregistered")
            if (string2 != null) {
                string2
            } else {
                val string3: String? = bundle.getString("error")
                // An error value of RST becomes INSTANCE_ID_RESET, and any other error string
                // becomes the exception message itself.
                if ("RST" == string3) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (string3 != null) {
                    throw IOException(string3)
                }
                // None of the three keys held a value, so the whole bundle is logged with a stack
                // trace and treated like a missing result.
                Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
    }

    override fun onClose(): Boolean {
        SearchBarView.f(target as SearchBarView)
        // Returning false leaves the close unconsumed, so SearchView's default close behaviour
        // still runs.
        return false
    }

    /**
     * The arguments are passed in swapped order, id first and then text.
     */
    override fun onSelectionUpdated(text: String?, selectedGid: Int) {
        (target as SelectionDialogFragment).updateSelection(selectedGid, text)
    }
}
