package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDao
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

/**
 * The chat list's view model: pages one session's messages out of the store, oldest first, and
 * turns each row into the NewChatModel kind that draws it. [chatId] is the session and [sessionId]
 * the bot (app) id, in the order the store's queries take them. It also loads the labels and the
 * session's last message.
 */
class ZDChatViewModel(
    val chatDao: ZDChatDao,
    val chatId: String,
    val sessionId: String,
    val newChatDataStore: NewChatDataStoreInterface
) : ViewModel() {

    val messagesLiveData = MutableLiveData<MutableList<Message>>()

    val messagesFlow: Flow<PagingData<NewChatModel>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) {
            newChatDataStore.getMessages(chatId, sessionId)
        }.flow.map { page -> page.map { toModel(it) }.insertSeparators { before, after -> link(before, after) } }
            .cachedIn(viewModelScope)

    init {
        viewModelScope.launch(Dispatchers.IO) { ResourceLoader(this@ZDChatViewModel).load() }
        viewModelScope.launch(Dispatchers.IO) { LastMessageLoader(this@ZDChatViewModel).load() }
    }

    companion object {
        const val PAGE_SIZE = 50

        /** The row kind for one stored message. */
        fun toModel(message: Message): NewChatModel {
            val chat = message.chat
            val typeObject = if (chat.typeObject.startsWith("{")) JSONObject(chat.typeObject) else JSONObject()
            val layoutTypes = message.layouts.map { it.type }
            return if (chat.direction.lowercase(Locale.ROOT) == "in") when {
                chat.type == "ATTACHMENT" && mediaType(message).let { it.startsWith("audio") || it.startsWith("video") } ->
                    NewChatModel.InAudioAttachmentMessage(message)
                chat.type == "ATTACHMENT" -> NewChatModel.InFileAttachmentMessage(message)
                chat.type == "LAYOUT" && layoutTypes.isNotEmpty() && layoutTypes.all { it == "CARD" } ->
                    NewChatModel.InCardMessage(message)
                else -> NewChatModel.InMessage(message)
            } else when (chat.type) {
                "INFO" -> if (typeObject.has("subType")) NewChatModel.ActionMessage(message) else NewChatModel.InfoMessage(message)
                "EXTERNAL_INFO" -> NewChatModel.SubmitTicketOutMessage(message)
                "TEXT" -> if (typeObject.optString("message").substringBefore("\n").contains("/articles/"))
                    NewChatModel.TextSingleArticleOutMessage(message) else NewChatModel.TextOutMessage(message)
                "ATTACHMENT" -> if (mediaType(message).startsWith("image"))
                    NewChatModel.OutAttachmentMessage(message) else NewChatModel.OutOtherAttachmentMessage(message)
                "LAYOUT" -> when {
                    message.layouts.any { it.arrangement == "carousel" } -> NewChatModel.OutCarouselMessage(message)
                    layoutTypes.isNotEmpty() && layoutTypes.all { it == "TEXT" || it == "HTML" } ->
                        NewChatModel.LayoutOutMessage(message)
                    else -> NewChatModel.OutMessage(message)
                }
                else -> NewChatModel.OutMessage(message)
            }
        }

        private fun mediaType(message: Message): String =
            runCatching { ZDAttachmentUtil.getAttachment(message).type }.getOrNull() ?: ""

        /** Messages from one side and one actor run together; a run's first is top, its last bottom. */
        private fun sameRun(first: NewChatModel, second: NewChatModel): Boolean =
            first.message.chat.direction == second.message.chat.direction &&
                    first.message.chat.actorId == second.message.chat.actorId

        /**
         * Sets the run flags of the two neighbours; only the newest message can still be answered.
         * Adds the "more conversation" row above the oldest loaded message when older ones exist
         * (its index is above 1), and the bottom space below the newest.
         */
        private fun link(before: NewChatModel?, after: NewChatModel?): NewChatModel? {
            val newRun = before == null || after == null || !sameRun(before, after)
            after?.apply {
                isTop = newRun
                isCanShowActor = newRun
            }
            before?.apply {
                isBottom = newRun
                isCanShowDate = newRun
                isClickable = after == null
            }
            return when {
                before == null && after != null && (after.message.chat.index ?: 1L) > 1L ->
                    NewChatModel.SyncMessage(after.message).apply { syncCount = after.message.chat.index!! - 1 }
                after == null && before != null -> NewChatModel.Space(before.message)
                else -> null
            }
        }
    }
}
