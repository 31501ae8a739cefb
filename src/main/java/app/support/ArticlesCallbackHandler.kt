/*
 * One class fills several callback roles, and what its two untyped fields hold depends on the
 * role. onComplete reads second as s_2 and first as k_2, then removes first from second's b. then
 * reads first as PushHandler and second as a Bundle. The article callbacks read the fields as
 * functions taking KBArticlesList?. Any cast throws if the fields hold other types.
 */
package app.support

import android.os.Bundle
import app.core.AppUtils
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import g8.s_2
import l9.Task
import l9.b_2
import l9.e_2
import l9.k_2

class ArticlesCallbackHandler : b_2, e_2, ZDPortalCallback.ArticlesCallback {
    val second: Any;
    val first: Any;

    constructor(first: Any, second: Any) {
        this.first = first;
        this.second = second;
    }

    constructor(tracker: s_2, pending: k_2<*>) {
        second = tracker;
        first = pending;
    }

    override fun onComplete(it: Task) {
        (second as s_2).b.remove(first as k_2<*>);
    }

    override fun then(it: Task): Task {
        val handler = first as PushHandler
        val data = second as Bundle
        if (it.n()) {
            val bundle = it.j() as Bundle?
            // Retry the request when the result carries this key
            if (bundle != null && bundle.containsKey("google.messenger")) {
                return handler.sendRequest(data).o(Runnable::run, AppUtils.shared)
            }
        }
        return it
    }

    /**
     * A successful download passes the list to the function in second.
     */
    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        val callback = second as Function1<KBArticlesList?, Unit>; callback(kbArticlesList)
    }

    override fun onException(zdPortalException: ZDPortalException) {
        // On failure, the function in first gets null instead.
        val callback = first as Function1<KBArticlesList?, Unit>; callback(null)
    }
}
