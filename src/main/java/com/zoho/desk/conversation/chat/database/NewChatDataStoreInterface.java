/*
 * Declares the chat store operations: inserting, updating and deleting chats and messages, and
 * reading messages as a paging source, as a flow or as a direct result.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.paging.PagingSource;

import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Message;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface NewChatDataStoreInterface {

    void insertChats(List<Chat> chatItems);

    void insertChat(Chat chat);

    void insertMessages(List<Message> messages);

    void insertMessage(Message message);

    /**
     * Returns pages keyed by Integer for the messages that match one app ID and one session ID.
     */
    PagingSource<Integer, Message> getMessages(String appID, String sessionId);

    void deleteChat(Chat chat);

    void updateChatLayout(List<? extends ChatLayout> layouts);

    void updateChat(Chat chat);

    void updateChat(Message message, String messageId);

    void deleteApp(String appId);

    /**
     * Methods that return Flow give a stream to collect, while the List and Message methods return
     * their result directly.
     */
    Flow<List<Message>> getMessage(String appId);

    List<Message> getMessageList(String appId, String sessionId);

    List<Message> fetchLastMessage(String appId, String sessionId);

    Flow<List<Message>> getLastMessage(String appId, String sessionId);

    Message findMessage(String messageId);
}
