/*
 * Implements NewChatDataStoreInterface by passing each call straight to NewChatDao, so callers get
 * Room's ordering, transactions and conflict handling unchanged. Its only work of its own is
 * unpacking a Message's chat row for the update that changes a message's id.
 */
package com.zoho.desk.conversation.chat.database

import androidx.paging.PagingSource

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.Flow

class NewChatLocalDataStore(private val dao: NewChatDao) :
    NewChatDataStoreInterface {

    override fun getLastMessage(
        sessionId: String,
        botId: String
    ): Flow<List<Message>> {
        return dao.getLastMessage(sessionId, botId)
    }

    override fun fetchLastMessage(sessionId: String, botId: String): List<Message> {
        return dao.fetchLastMessage(sessionId, botId)
    }

    /**
     * The DAO's MessageLiveData is returned where a PagingSource is expected, so paging callers
     * read the session newest first.
     */
    override fun getMessages(sessionId: String, botId: String): PagingSource<Int, Message> {
        return dao.getMessages(sessionId, botId)
    }

    override fun getMessage(messageId: String): Flow<List<Message>> {
        return dao.getMessage(messageId)
    }

    override fun findMessage(messageId: String): Message? {
        return dao.findMessage(messageId)
    }

    override fun getMessageList(sessionId: String, botId: String): List<Message> {
        return dao.getMessageList(sessionId, botId)
    }

    override fun insertMessage(message: Message) {
        dao.insertMessage(message)
    }

    override fun insertMessages(messages: List<Message>) {
        dao.insertMessages(messages)
    }

    override fun updateChat(chat: Chat) {
        dao.updateChat(chat)
    }

    /**
     * Used when a message's id changes: the row is looked up by oldMessageId, and every column,
     * messageId included, is overwritten from message.chat. appId is forced non-null, so a chat
     * with no appId throws NullPointerException here.
     */
    override fun updateChat(message: Message, oldMessageId: String) {
        message.chat.let {
            dao.updateChatMessageId(it.index, it.sessionId, it.messageId, oldMessageId, it.createdTime, it.message, it.type, it.direction, it.status, it.typeObject, it.actorId, it.appId!!, it.meta)
        }
    }

    override fun updateChatLayout(chatLayouts: List<ChatLayout>) {
        dao.updateChatLayout(chatLayouts)
    }

    override fun insertChat(chats: Chat) {
        dao.insertChat(chats)
    }

    override fun insertChats(chats: List<Chat>) {
        dao.insertChats(chats)
    }

    override fun deleteChat(chat: Chat) {
        dao.deleteChat(chat)
    }

    override fun deleteApp(botId: String) {
        dao.deleteApp(botId)
    }

}
