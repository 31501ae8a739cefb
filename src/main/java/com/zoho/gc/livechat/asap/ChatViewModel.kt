package com.zoho.gc.livechat.asap

import androidx.lifecycle.t_2
import callback.holder.CallbackHolder
import com.google.protobuf.n1_2
import com.zoho.desk.asap.asap_tickets.repositorys.AttachmentsHandler
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.asap.network.ZDASAPGCNetworkInterface
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.network.ResponseHandler
import handler.ViewModelErrorCallback

internal class ChatViewModel {

	/**
	 * Resends the chat with the caller's params, using the auth headers passed to invoke.
	 */
	private class MessageRetryCallback(
		private val viewModel: ChatViewModel,
		private val message: Message,
		private val params: HashMap<String, Any?>
	) : Function1<HashMap<String, Any>, Unit> {
		override fun invoke(response: HashMap<String, Any>) {
			viewModel.sendChat(message.chat, params, response)
		}
	}

	private class ForwardMessageCoroutine(
		private val viewModel: ChatViewModel,
		private val message: Message,
		private val params: HashMap<String, Any?>
	) {
		suspend fun run() {
			// The message is stored locally before the auth headers are fetched, so it exists in
			// the store even if the send never happens.
			viewModel.newChatDataStore.insertMessage(message)
			viewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
				viewModel.sendChat(message.chat, params, response)
			}
		}
	}

	private class InsertMessageCoroutine(
		private val viewModel: ChatViewModel,
		private val message: Message,
		private val text: String
	) {
		suspend fun run() {
			viewModel.newChatDataStore.insertMessage(message)
			viewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
				val params: HashMap<String, Any?> = HashMap()
				params["message"] = text
				viewModel.sendChat(message.chat, params, response)
			}
		}
	}

	private class ChatErrorCoroutine(
		private val chat: Chat,
		private val viewModel: ChatViewModel,
		private val text: String
	) {
		suspend fun run() {
			with(chat) {
				status = "ERROR"
				message = text
			}
			viewModel.newChatDataStore.updateChat(chat)
		}
	}

	private class ChatValidationErrorCoroutine(
		private val chat: Chat,
		private val viewModel: ChatViewModel,
		private val text: String
	) {
		suspend fun run() {
			with(chat) {
				status = "VALIDATION_ERROR"
				message = text
			}
			viewModel.newChatDataStore.updateChat(chat)
		}
	}

	private class ChatResetCoroutine(
		private val chat: Chat,
		private val viewModel: ChatViewModel
	) {
		suspend fun run() {
			with(chat) {
				// Empty strings clear an earlier ERROR or VALIDATION_ERROR status and its text.
				status = ""
				message = ""
			}
			viewModel.newChatDataStore.updateChat(chat)
		}
	}

	private class SkipChatCoroutine(
		private val chat: Chat,
		private val viewModel: ChatViewModel,
		private val messageId: String
	) {
		suspend fun run() {
			val meta = "[{\"name\":\"GC_SKIPPED\",\"value\":\"true\"}]"
			// This replaces any existing meta with the single skip entry, and clearing the status
			// is stored before the skip request is made.
			chat.meta = meta
			chat.status = ""
			viewModel.newChatDataStore.updateChat(chat)

			viewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
				val errorCallback = ViewModelErrorCallback(viewModel)
				val responseHandler = ResponseHandler(AttachmentsHandler(viewModel, messageId), errorCallback)
				(viewModel.remoteDataHandler.api as ZDASAPGCNetworkInterface)
					.skipChat(
						hashMapOf<String, Any>(
							"sessionId" to viewModel.currentSessionId,
							"appId" to viewModel.appId,
							"integOrgId" to viewModel.integOrgId,
							"integOrgType" to viewModel.integOrgType,
							"messageId" to messageId,
							"action" to "skip"
						),
						response
					)
					.enqueue(responseHandler)
			}
		}
	}

	private class RateMessageCoroutine(
		private val chat: Chat,
		private val rating: String,
		private val viewModel: ChatViewModel,
		private val messageId: String
	) {
		suspend fun run() {
			// A "down" rating is stored as reaction 0, any other rating as 1
			val meta = "[{\"name\":\"REACTION\",\"value\":\"${if (rating == "down") 0 else 1}\"}]"
			// The whole meta is overwritten, so an earlier entry such as GC_SKIPPED is dropped
			// from this chat.
			chat.meta = meta
			viewModel.newChatDataStore.updateChat(chat)

			viewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
				val ratingCallback = n1_2()
				val responseHandler = NetworkConfig.create(t_2(viewModel), ratingCallback)
				(viewModel.remoteDataHandler.api as ZDASAPGCNetworkInterface)
					.giveRating(
						hashMapOf<String, Any>(
							"sessionId" to viewModel.currentSessionId,
							"appId" to viewModel.appId,
							"integOrgId" to viewModel.integOrgId,
							"integOrgType" to viewModel.integOrgType,
							"messageId" to messageId,
							"action" to "rate"
						),
						hashMapOf<String, Any>("rating" to rating),
						response
					)
					.enqueue(responseHandler)
			}
		}
	}

	private class TransferChatCallback(
		private val viewModel: ChatViewModel,
		private val transferTo: String
	) : Function1<HashMap<String, Any>, Unit> {
		override fun invoke(response: HashMap<String, Any>) {
			// The transfer reply is handled by the history callback.
			val historyCallback = HistoryFetchCallback(viewModel)
			val responseHandler = NetworkConfig.create(CallbackHolder(viewModel), historyCallback)
			(viewModel.remoteDataHandler.api as ZDASAPGCNetworkInterface)
				.transferChat(
					hashMapOf<String, Any>(
						"sessionId" to viewModel.currentSessionId,
						"appId" to viewModel.appId,
						"integOrgId" to viewModel.integOrgId,
						"integOrgType" to viewModel.integOrgType,
						"action" to "transfer"
					),
					hashMapOf<String, Any>("to" to transferTo),
					response
				)
				.enqueue(responseHandler)
		}
	}

	private class MessageUpdateCoroutine(
		private val viewModel: ChatViewModel,
		private val message: Message,
		private val params: HashMap<String, Any?>
	) {
		/**
		 * Unlike the forward and insert paths, nothing is inserted here: the message is expected
		 * to be in the store already, and only the send is repeated.
		 */
		suspend fun run() {
			viewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
				viewModel.sendChat(message.chat, params, response)
			}
		}
	}
}
