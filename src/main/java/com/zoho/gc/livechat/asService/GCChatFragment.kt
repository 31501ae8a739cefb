package com.zoho.gc.livechat.asService

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.AttachmentFragment
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.asService.network.ChatNetworkService
import com.zoho.gc.livechat.asService.network.GcNetworkCalls
import com.zoho.gc.livechat.asService.network.ZDGCNewNetworkInterface
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.util.ZDGCEndChat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.ChatRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The guided chat of a bot or flow (service type GC): hosts the chat list and hands its actions to
 * [GCChatViewModel].
 */
class GCChatFragment : AttachmentFragment() {

    // Selects which of the two ids is used when the chat data is cleared.
    var usePrimaryId = false
    /**
     * Both ids are lateinit, so reading the one picked by usePrimaryId before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var primaryId: String
    lateinit var secondaryId: String

    private val chatViewModel: GCChatViewModel
        get() = viewModel as GCChatViewModel

    // Builds the chat network service for the given server URL.
    object NetworkServiceCreator : Function1<String, GcNetworkCalls> {
        /**
         * Each call builds a new client and service for the URL given, so a changed server URL
         * needs a new call.
         */
        override fun invoke(serverUrl: String): GcNetworkCalls {
            LiveChatNetworkProvider()
            val clientBuilder = ZohoNetworkProvider.clientBuilder
            // The interceptor and the builder get the same serverUrl.
            clientBuilder.addInterceptor(DomainInterceptor(serverUrl))
            val client = clientBuilder.build()
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(serverUrl)
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
            // The client is assigned before build() makes the service below.
            retrofitBuilder.client(client)
            retrofitBuilder.callbackExecutor(ZohoNetworkProvider.callbackExecutor)
            return ChatNetworkService(
                    retrofitBuilder.build().create(ZDGCNewNetworkInterface::class.java)
            )
        }
    }

    override fun initStores(
        chatRepository: ChatRepository,
        localStore: ZDChatLocalDataStore,
        chatDataStore: NewChatDataStoreInterface
    ) {
        usePrimaryId = usesBot
        primaryId = botId
        secondaryId = flowId
        val factory = ChatViewModelFactory(if (usesBot) botId else flowId, usesBot, orgId, domain,
            chatRepository, localStore, chatDataStore, NetworkServiceCreator)
        viewModel = ViewModelProvider(this, factory)[GCChatViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.zd_gc_chat_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById<ProgressBar>(R.id.gc_progress)
        chatViewModel.chatInfo.observe(viewLifecycleOwner, ChatTitleObserver(this))
        // What follows the end of the conversation, as the bot's configuration says.
        chatViewModel.endChatState.observe(viewLifecycleOwner) { state ->
            when (state) {
                ZDGCEndChat.DELETE -> ClearDataAndFinishAction(this)()
                ZDGCEndChat.RESTART -> ClearChatDataAction(this)()
                else -> {}
            }
        }
    }

    /** Asks again for the file of the message that a file input waits for. */
    override fun openGallery() {
        pendingMessage?.let { launchFileChooser(it, "image/*") }
    }

    /** The expired session's data is gone: the chat starts over. */
    override fun onDataCleared() {
        chatViewModel.initChat()
    }

    override fun getCustomHolder(parent: ViewGroup, viewType: Int, chatActionsInterface: ZDChatActionsInterface): RecyclerView.ViewHolder? = null

    /** A file input's upload asks for a file of the types it accepts. */
    override fun onAction(message: Message, action: String, data: HashMap<String, Any>) {
        if (action == "onFileUpload") {
            launchFileChooser(message, data["accept"].toString())
        }
    }

    override fun onAction(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>) {
        chatViewModel.onAction(sessionId, messageId, action, data)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, chatModel: NewChatModel, layout: Layout, chatLayout: ChatLayout) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>, chatModel: NewChatModel, layout: Layout, chatLayout: ChatLayout) {}

    override fun onDataFetch(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>, callback: (HashMap<String, Any>) -> Unit) {
        chatViewModel.viewModelScope.launch(Dispatchers.IO) {
            OnDataFetchLambda(chatViewModel, messageId, action, sessionId, callback)
        }
    }
}
