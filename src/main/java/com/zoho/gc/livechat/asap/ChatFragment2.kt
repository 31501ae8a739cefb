/*
 * Builds the ASAP live chat screen on AttachmentFragment. initStores creates a Retrofit
 * ZDASAPGCNetworkInterface for the fragment's domain and wraps it in SessionErrorHandler for
 * ChatViewModelFactory. It then gets the ChatViewModel and loads its language resources.
 * onViewCreated labels the menu, redirection and status views and attaches the menu, restart,
 * transfer, text and send listeners. It also observes the message list and the time-zone version
 * for the lifetime of the view. File-upload actions open the chooser here, other actions and
 * events go to the view model, and data fetches and the restart after cleared data run on the view
 * model's ioDispatcher. viewModel must be set in initStores before anything reads chatViewModel.
 */
package com.zoho.gc.livechat.asap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import chat.session.SessionErrorHandler
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.AttachmentFragment
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.asap.network.ZDASAPGCNetworkInterface
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.ChatRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The portal's live chat (service type ASAP): the chat list with a text input, a menu (start over,
 * chat with an agent) and messages that also arrive over the real-time connection.
 */
class ChatFragment2 : AttachmentFragment() {

    /**
     * This cast throws if viewModel is read before initStores sets it, or if viewModel holds
     * another view model type.
     */
    private val chatViewModel: ChatViewModel
        get() = viewModel as ChatViewModel

    override fun initStores(
        chatRepository: ChatRepository,
        localStore: ZDChatLocalDataStore,
        chatDataStore: NewChatDataStoreInterface
    ) {
        LiveChatNetworkProvider()
        val clientBuilder = ZohoNetworkProvider.clientBuilder
        clientBuilder.addInterceptor(DomainInterceptor(domain))
        val network = Retrofit.Builder()
            .baseUrl(domain)
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .callbackExecutor(ZohoNetworkProvider.callbackExecutor)
            .build()
            .create(ZDASAPGCNetworkInterface::class.java)
        // Unlike the Zia screen, botId is always passed here, with no choice of flowId, and the
        // domain goes to the view model as well.
        val factory = ChatViewModelFactory(botId, orgId, domain, chatRepository, localStore, chatDataStore,
            SessionErrorHandler(network))
        // ViewModelProvider returns the fragment's existing ChatViewModel if there is one.
        // loadResources below still runs on every initStores call, even for that reused instance.
        viewModel = ViewModelProvider(this, factory)[ChatViewModel::class.java]
        // The labels and time zones of the app's language.
        chatViewModel.loadResources()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.zd_gc_chat_input_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.gc_progress)
        val menu = view.findViewById<ImageView>(R.id.gc_menu)
        val menuGroup = view.findViewById<Group>(R.id.gc_menu_group)
        val input = view.findViewById<EditText>(R.id.gc_input)
        val send = view.findViewById<ImageView>(R.id.gc_send)
        val replyPanel = view.findViewById<FrameLayout>(R.id.gc_reply_panel)
        val redirection = view.findViewById<FrameLayout>(R.id.gc_redirection)
        val status = view.findViewById<TextView>(R.id.gc_status)
        // These labels are rendered once, when the view is created, so they use whatever language
        // resources are loaded at that moment.
        view.findViewById<TextView>(R.id.gc_transfer_option).text =
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_AGENT)
        view.findViewById<TextView>(R.id.gc_redirection_text).text =
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUPPORT_AGENT)
        status.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SELECT)
        menu.setOnClickListener(MenuToggleClickListener(menu, menuGroup))
        view.findViewById<View>(R.id.gc_restart_option)
            .setOnClickListener(ReinitClickListener(menuGroup, menu, input, replyPanel, this))
        view.findViewById<View>(R.id.gc_transfer_option)
            .setOnClickListener(TransferChatClickListener(this, redirection))
        input.addTextChangedListener(EnableOnTextWatcher(send))
        send.setOnClickListener(SubmitTextClickListener(input, this))
        // ChatVisibilityObserver decides from the message list how the redirection panel, input,
        // send button and status label are shown. Null lists are dropped before they reach it.
        val inputVisibility = ChatVisibilityObserver(redirection, input, send, status)
        chatViewModel.messageListLiveData.observe(viewLifecycleOwner) { it?.let(inputVisibility::onChanged) }
        // Both observers are tied to viewLifecycleOwner, so they detach when the view is destroyed
        // and are registered again on the next onViewCreated.
        chatViewModel.timeZonesVersionLiveData.observe(viewLifecycleOwner, TimeZonePrefsObserver(this))
    }

    /** Asks again for the file of the message that a file input waits for. */
    override fun openGallery() {
        // If no message waits for a file, nothing opens, and the chooser is limited to image MIME
        // types.
        pendingMessage?.let { launchFileChooser(it, "image/*") }
    }

    /** The expired session's data is gone: the chat starts over. */
    override fun onDataCleared() {
        // The restart uses the view model's own ioDispatcher rather than Dispatchers.IO, and like
        // the fetches below it is cancelled when the view model is cleared.
        chatViewModel.viewModelScope.launch(chatViewModel.ioDispatcher,
            block = InitChatCoroutine(chatViewModel, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun getCustomHolder(parent: ViewGroup, viewType: Int, chatActionsInterface: ZDChatActionsInterface): RecyclerView.ViewHolder? = null

    /** A file input's upload asks for a file; the other message actions go to the view model. */
    override fun onAction(message: Message, action: String, data: HashMap<String, Any>) {
        // The accept value is passed on as the chooser's MIME type. For example,
        // {"accept":"application/pdf"} gives "application/pdf", while a missing key gives the
        // string "null".
        if (action == "onFileUpload") {
            launchFileChooser(message, data["accept"].toString())
        } else {
            // Every action other than onFileUpload, including unknown ones, goes to handleAction
            // with its message and data unchanged.
            chatViewModel.handleAction(message, action, data)
        }
    }

    /**
     * Events go to the view model with their session id, message id, action and data as given.
     */
    override fun onAction(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>) {
        chatViewModel.dispatchEvent(sessionId, messageId, action, data)
    }

    /**
     * Neither bind override does anything, because getCustomHolder never supplies a holder of this
     * fragment's own.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, chatModel: NewChatModel, layout: Layout, chatLayout: ChatLayout) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>, chatModel: NewChatModel, layout: Layout, chatLayout: ChatLayout) {}

    override fun onDataFetch(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>, callback: (HashMap<String, Any>) -> Unit) {
        // OnDataFetchValidation gets the caller's callback directly, with no cast in between, and
        // runs on the view model's ioDispatcher.
        chatViewModel.viewModelScope.launch(chatViewModel.ioDispatcher) {
            OnDataFetchValidation(chatViewModel, messageId, action, sessionId, callback).run()
        }
    }
}
