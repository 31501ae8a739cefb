/*
 * Builds the chat message store over the shared ZDChatDb's NewChatDao; the !! throws if
 * getInstance returns null.
 */
package com.zoho.desk.conversation.chat.database

import android.content.Context

class NewChatDataStoreFactory {
    companion object {
        fun create(context: Context): NewChatDataStoreInterface {
            return NewChatLocalDataStore(ZDChatDb.getInstance(context)!!.newChatDao())
        }
    }
}
