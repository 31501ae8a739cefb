/*
 * Defines the Room queries and writes over the newchats table and its actor, layout and
 * chat-layout tables, keyed by session and bot (appId). Reads come in three shapes: Flows that
 * emit again when the table changes, one-off lists or a nullable row, and a paged source ordered
 * newest first. insertMessage and insertMessages split a Message into its chat row, layouts,
 * chat-layout links and optional actor. They write these inside one transaction, with the chat row
 * first.
 */
package com.zoho.desk.conversation.chat.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.Flow

@Dao
public abstract class NewChatDao {

    /**
     * Emits a list holding at most the newest message of the session and bot, and emits again
     * whenever the queried tables change.
     */
    @Transaction
    @Query("SELECT * FROM newchats WHERE sessionId = :sessionId AND appId = :botId ORDER BY createdTime DESC LIMIT 1")
    abstract fun getLastMessage(sessionId: String, botId: String ): Flow<List<Message>>

    /**
     * Unlike getLastMessage, this returns a one-off list. The list is empty when nothing matches.
     */
    @Transaction
    @Query("SELECT * FROM newchats WHERE sessionId = :sessionId AND appId = :botId ORDER BY createdTime DESC LIMIT 1")
    abstract fun fetchLastMessage(sessionId: String, botId: String ): ArrayList<Message>

    /**
     * Rows come newest first, and NewChatLocalDataStore hands this result out as a PagingSource.
     */
    @Transaction
    @Query("SELECT * FROM newchats WHERE sessionId = :sessionId AND appId = :botId ORDER BY createdTime DESC")
    abstract fun getMessages(sessionId: String, botId: String ): MessageLiveData

    @Transaction
    @Query("SELECT * FROM newchats WHERE messageId = :messageId")
    abstract fun getMessage(messageId: String): Flow<List<Message>>

    /**
     * messageId is the primary key of newchats, so this returns one row, or null when the id is
     * unknown.
     */
    @Transaction
    @Query("SELECT * FROM newchats WHERE messageId = :messageId")
    abstract fun findMessage(messageId: String): Message?

    @Transaction
    @Query("SELECT * FROM newchats WHERE sessionId = :sessionId AND appId = :botId ORDER BY createdTime DESC")
    abstract fun getMessageList(sessionId: String, botId: String ): ArrayList<Message>

    /**
     * Room finds the row by its primary key, messageId, so this cannot change a message's id;
     * updateChatMessageId does that.
     */
    @Update(entity = Chat::class)
    abstract fun updateChat(chat: Chat)

    /**
     * Rewrites every column of the row found by oldMessageId, messageId included; chatLayout rows
     * follow the new id through their ON UPDATE CASCADE foreign key.
     */
    @Query("UPDATE newchats SET `index` = :index, sessionId = :sessionId, messageId = :messageId, createdTime = :createdTime, message = :message, type = :type, direction = :direction, status = :status, typeObject = :typeObject, actorId = :actorId, appId = :appId, meta = :meta WHERE messageId = :oldMessageId")
    abstract fun updateChatMessageId(
        index: Long?, sessionId: String?, messageId: String?, oldMessageId: String?,
        createdTime: String?, message: String?, type: String?, direction: String?,
        status: String?, typeObject: String?, actorId: String?, appId: String, meta: String?
    )

    @Update(entity = ChatLayout::class)
    abstract fun updateChatLayout(chat: List<ChatLayout>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertChat(chat: Chat)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertChats(chat: List<Chat>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertLayouts(layouts: List<Layout>)

    /**
     * IGNORE keeps an existing link for the same message and layout id, so its stored value and
     * isSelected survive a re-insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertChatLayouts(layouts: List<ChatLayout>)

    @Transaction
    open fun insertMessage(message: Message){
        insertChat(message.chat)
        insertLayouts(message.layouts)
        insertChatLayouts(message.chatLayouts)
        message.actor?.let { insertActor(it) }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertActors(actors: ArrayList<Actor>)

    @Transaction
    open fun insertMessages(messages: List<Message>){
        val layouts = ArrayList<Layout>()
        val rteLayouts = ArrayList<ChatLayout>()
        val actors = ArrayList<Actor>()
        val chats = ArrayList<Chat>(messages.size)
        messages.forEach {
            layouts.addAll(it.layouts)
            rteLayouts.addAll(it.chatLayouts)
            it.actor?.let { actor -> actors.add(actor)}
            chats.add(it.chat)
        }
        // Chats go in before chat layouts because chatLayout references newchats by messageId.
        insertChats(chats)
        insertLayouts(layouts)
        insertChatLayouts(rteLayouts)
        insertActors(actors)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertActor(actor: Actor)

    @Delete(entity = Chat::class)
    abstract fun deleteChat(chat: Chat)

    /**
     * Deletes every chat of the bot across all its sessions; actor and layout rows stay as they
     * are.
     */
    @Query("DELETE FROM newchats WHERE appId = :botId")
    abstract fun deleteApp(botId: String)

}
