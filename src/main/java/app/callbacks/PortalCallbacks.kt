/*
 * Answers three portal callbacks with four untyped values whose roles change per callback. primary
 * is a TicketsAPIRepo for comment deletion and thread details but a listener for topic votes, and
 * secondary is a comment id, a thread listener or a CommunityRepository. Each callback casts the
 * values it needs, updates the local database through the repository and calls the listener.
 */
package app.callbacks

import android.util.SparseArray
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo

// Shared portal callback; kind tells which owner built it and what the stored values hold.
class PortalCallbacks : ZDPortalCallback.CommunityVoteTopicCallback, ZDPortalCallback.CommentDeleteCallback, ZDPortalCallback.ThreadDetailsCallback {
    val kind: Int
    val primary: Any?
    val payload: Any?
    val errorHandler: Any?
    val secondary: Any?

    constructor() {
        // The values built here are empty collections, not the repositories and functions that the
        // callback casts expect.
        kind = 0
        primary = androidx.collection.ArrayMap<Any?, Any?>()
        payload = SparseArray<Any?>()
        errorHandler = androidx.collection.LongSparseArray<Any?>()
        secondary = androidx.collection.ArrayMap<Any?, Any?>()
    }

    constructor(primary: Any?, secondary: Any?, payload: Any?, errorHandler: Function1<*, *>?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.payload = payload
        this.errorHandler = errorHandler
    }

    override fun onException(exception: ZDPortalException) {
        // All three branches invoke errorHandler the same way, so kind does not change the
        // outcome.
        when (this.kind) {
            1 -> (this.errorHandler as Function1<ZDPortalException, Unit>).invoke(exception)
            2 -> (this.errorHandler as Function1<ZDPortalException, Unit>).invoke(exception)
            else -> (this.errorHandler as Function1<ZDPortalException, Unit>).invoke(exception)
        }
    }

    /**
     * The local comment row is deleted before payload runs, so the listener sees the row already
     * gone.
     */
    override fun onCommentDeleted() {
        (this.primary as TicketsAPIRepo).ticketsDatabase
            .ticketCommentDAO().deleteTicketComment(this.secondary as String?)
        (this.payload as Function0<Unit>).invoke()
    }

    override fun onThreadDetailsCallback(ticketThread: TicketThread) {
        val repo = this.primary as TicketsAPIRepo
        repo.ticketsDatabase
            .updateTicketThread(ticketThread)
        val onThreadLoaded = this.secondary as Function1<TicketThreadEntity, Unit>
        // This read comes after updateTicketThread, so the entity passed on reflects the thread
        // just received.
        val threadEntity = repo.ticketsDatabase.ticketThreadDAO()
            .getTicketThread(
                this.payload as String?
            )
        onThreadLoaded.invoke(threadEntity)
    }

    override fun onTopicVoted() {
        (this.primary as Function0<Unit>).invoke()
        (this.secondary as CommunityRepository).database.communityTopicDao().markTopicVoted(this.payload as String?)
    }
}
