/*
 * Keeps one Room database per application context and adds two ways of storing ticket
 * conversations on top of the DAOs. saveConversation writes a page of threads and comments in one
 * transaction, and when the page is 1 it first clears the ticket's stored threads and comments.
 * Later pages therefore add to the first, and entries that are neither threads nor comments are
 * skipped. insertTicketThread copies a server thread into an entity while keeping the ticket it
 * was already stored under.
 */
package com.zoho.desk.asap.asap_tickets.localdata

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

/** The ticket screens' store: departments, ticket lists, and the threads and comments of tickets. */
abstract class DeskTicketsDatabase : RoomDatabase() {

    abstract fun departmentDAO(): DepartmentDAO
    abstract fun ticketDAO(): TicketDAO
    abstract fun ticketThreadDAO(): TicketThreadDAO
    abstract fun ticketCommentDAO(): TicketCommentDAO

    private val gson = Gson()

    /** A page of a ticket's conversation as the server sent it; the first page replaces what was stored. */
    fun saveConversation(ticketId: String, page: Int, list: List<ConversationEntity>) {
        runInTransaction {
            if (page == 1) {
                ticketThreadDAO().deleteTicketThreads(ticketId)
                ticketCommentDAO().deleteTicketComments(ticketId)
            }
            list.forEach {
                if (it is TicketThreadEntity) {
                    it.ticketId = ticketId
                    ticketThreadDAO().insertTicketThread(it)
                } else if (it is TicketCommentEntity) {
                    it.ticketId = ticketId
                    ticketCommentDAO().insertTicketComment(it)
                }
            }
        }
    }

    /** A thread as the server sent it, stored under the ticket it was stored under before. */
    fun insertTicketThread(thread: TicketThread) {
        // The JSON round trip copies each field whose name matches one in TicketThreadEntity;
        // fields the server type lacks keep their defaults.
        val entity = gson.fromJson(gson.toJson(thread), TicketThreadEntity::class.java)
        entity.type = "thread"
        // A thread not stored before gets a null ticketId, so it appears in no ticket's
        // getTicketThreads list.
        entity.ticketId = ticketThreadDAO().getTicketThread(thread.id)?.ticketId
        ticketThreadDAO().insertTicketThread(entity)
    }

    fun updateTicketThread(thread: TicketThread) = insertTicketThread(thread)

    companion object {
        private var instance: DeskTicketsDatabase? = null
        private var appContext: Context? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DeskTicketsDatabase {
            val app = context.applicationContext
            // A different application context builds a new database object over the same file;
            // queries are allowed on the main thread.
            if (instance == null || appContext != app) {
                instance = Room.databaseBuilder(app, DeskTicketsDatabase::class.java, "zd_desk_tickets.db")
                    .allowMainThreadQueries().build()
                appContext = app
            }
            return instance!!
        }
    }
}
