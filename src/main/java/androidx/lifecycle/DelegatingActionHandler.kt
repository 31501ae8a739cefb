/*
 * Each callback here casts the one stored target to the type it needs and forwards to it. The
 * types are a Calendar for binding, a TextView for link clicks, a SessionHolder for session checks
 * and a ChatViewModel for errors. A target of any other type makes that callback throw
 * ClassCastException.
 */
package androidx.lifecycle

import android.app.Activity
import android.widget.TextView
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import datepicker.EventBinder
import fc.ResultWriter
import g8.SessionHolder
import h8.Checks
import h8.SessionChecker
import java.util.Calendar
import p8.ActionSource

/**
 * Forwards each callback it implements to the object it was created with.
 */
class DelegatingActionHandler(val target: Any) :
    SessionChecker, EventBinder, ZDUtil.ClickableLinkMovementMethod.LinkClickCallback, ErrorCallback {

    /**
     * The primary constructor runs first, so the source is already stored as the target when the
     * null check runs.
     */
    constructor(source: ActionSource) : this(source as Any) {
        Checks.checkNotNull(source)
    }

    override fun bind(writer: ResultWriter) {
        val calendar = target as Calendar
        writer.listener.update(writer.format(calendar))
    }

    override fun onUrlClick(s: String?) {
        // A null URL is passed on as an empty string, and the cast fails unless the TextView's
        // context is itself an Activity.
        ZDUtil.openCustomTab((target as TextView).context as Activity, s ?: "")
    }

    override fun hasActiveSession(): Boolean {
        val session = (target as SessionHolder).session
        // A missing session counts as inactive, so isActive is only called on a non-null session.
        return session != null && session.isActive()
    }

    override fun onError(exception: Exception) {
        // Only an ApiException with raw HTTP status 403 and an error code equal to the
        // INVALID_DATA constant's name marks the session expired. postValue allows this to run off
        // the main thread, and all other errors are ignored.
        if (exception is ApiException && exception.response.raw.code == 403 && exception.errorCode == ERROR_CODE.INVALID_DATA.name) {
            (target as ChatViewModel).sessionInfoLiveData.postValue(ZDGCSessionInfo.SESSION_EXPIRED)
        }
    }
}
