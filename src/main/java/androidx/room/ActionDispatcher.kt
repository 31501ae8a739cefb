package androidx.room

import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.swmansion.rnscreens.SearchBarView
import com.zoho.desk.conversation.map.ZDMapActivity
import com.zoho.desk.conversation.pojo.Message
import app.chat.network.NetworkMarker
import kotlinx.coroutines.launch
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
    Observer<Any?>, NetworkMarker {

    /**
     * Always returns null.
     */
    override fun apply(o: Any?): Any? {
        (target as RoomDatabase).a()
        return null
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        // A missing bundle counts as the service being unavailable.
        val bundle = task.k(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        // Keys are checked in order: registration_id, then unregistered, then error. "RST" maps to
        // INSTANCE_ID_RESET. Any other error text becomes the message. With none of these keys the
        // bundle is logged with a stack trace.
        val string: String? = bundle.getString("registration_id")
        return if (string != null) {
            string
        } else {
            val string2: String? = bundle.getString("unregistered")
            if (string2 != null) {
                string2
            } else {
                val string3: String? = bundle.getString("error")
                if ("RST" == string3) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (string3 != null) {
                    throw IOException(string3)
                }
                Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
    }

    override fun onClose(): Boolean {
        SearchBarView.f(target as SearchBarView)
        // Returning false keeps SearchView's default close behaviour.
        return false
    }

    override fun onSelectionUpdated(text: String?, selectedGid: Int) {
        (target as SelectionDialogFragment).updateSelection(selectedGid, text)
    }

    override fun onChanged(o: Any?) {
        val activity = target as ZDMapActivity
        val message = o as Message?
        if (message != null) {
            message.layouts?.forEachIndexed { index, layout ->
                if (layout.type == "INPUT") {
                    // layouts and chatLayouts are read in parallel by the same index.
                    val inputLayout = message.chatLayouts[index]
                    val value: String = inputLayout.value
                    if (value.isNotEmpty()) {
                        // The input value holds "latitude,longitude".
                        val list = inputLayout.value.split(",")
                        // "12.5,77.3" gives LatLng(12.5, 77.3). A value without a comma or with
                        // non-numeric parts throws here.
                        val latLng = LatLng(list[0].toDouble(), list[1].toDouble())
                        // The launch belongs to the activity's lifecycle and is cancelled when the
                        // activity is destroyed.
                        activity.lifecycleScope.launch {
                            activity.moveCamera(latLng)
                        }
                    } else if (activity.viewModel.newChatDataStore != null) {
                        activity.lifecycleScope.launch {
                            activity.moveToCurrentLocation()
                        }
                    }
                }
            }
        }
    }
}
