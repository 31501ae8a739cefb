/*
 * Serves two callback roles from one class, and each entry point casts owner and payload to
 * different types. As a Guard.Section, run treats owner as an EventUploader and payload as a map
 * of names to counts, and records each count as dropped events. As an Observer, onChanged treats
 * owner as a ZDViewAllActivity and payload as its submit TextView, and shows a non-null Message
 * only when the input text is empty.
 */
package androidx.room

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.detail.ZDViewAllActivity
import com.zoho.desk.conversation.pojo.Message
import mapping.Mapper
import org.json.JSONObject
import sqlite.Database
import sync.Guard
import upload.EventUploader

/**
 * Feeds a view-all screen; owner and payload are cast to match.
 */
class h_2(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val payload: Any?) :
    Observer<Any?>, Mapper, Guard.Section
{


    override fun apply(o: Any?): Any? {
        (o as Database).compileStatement(null)
        throw NullPointerException()
    }

    override fun run(): Any? {
        var uploader = owner as EventUploader
        var counts = payload as Map<String, Int>
        var iterator = counts.entries.iterator()
        for (entry in iterator) {
            // Each key gets its own dropped-count record with the INVALID_PAYLOD reason. An empty
            // map records nothing.
            uploader.metricsStore.recordDropped(entry.value.toLong(), LogEventDropped.Reason.INVALID_PAYLOD, entry.key)

        }
        return null
    }


    override fun onChanged(o: Any?) {

        when (kind) {
            else -> {
                var activity = owner as ZDViewAllActivity
                var btnSubmit = payload as TextView
                var message = o as Message?
                if (activity.viewModel.inputText.current()?.isEmpty() == true && message != null) {
                    var outMessage = NewChatModel.OutMessage(message)
                    outMessage.clickable = activity.clickable
                    activity.adapter.submitData(outMessage)
                    for (items in outMessage.message.layouts) {
                        var jsonObject = JSONObject(items.content)
                        // Layouts with no action, or with SKIP, leave the button as it is.
                        // Otherwise the last matching layout decides: SELECT shows the button and
                        // any other action hides it.
                        if (jsonObject.has("action") && jsonObject.getString("action") != "SKIP")
                            btnSubmit.visibility = if (jsonObject.getString("action") == "SELECT") View.VISIBLE else View.GONE
                    }
                    activity.showSelectionSummary(outMessage)
                }
            }
        }
    }
}
