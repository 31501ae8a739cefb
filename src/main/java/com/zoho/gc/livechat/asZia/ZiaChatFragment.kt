/*
 * Builds the ZIA bot chat screen on top of AttachmentFragment. initStores builds a Retrofit
 * ZDZiaNetworkInterface for the fragment's domain and gets a ZiaChatViewModel from
 * ZiaViewModelFactory. onViewCreated then wires the input layout's menu, restart option, text
 * field and send button to their listeners. Message actions and events go straight to the view
 * model, while data fetches and the restart after cleared session data run as coroutines on the IO
 * dispatcher. initStores has to set viewModel before any member reads chatViewModel.
 */
package com.zoho.gc.livechat.asZia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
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
import com.zoho.gc.livechat.asZia.network.ZDZiaNetworkInterface
import com.zoho.gc.livechat.asZia.network.ZiaNetworkHolder
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.ChatRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The bot chat of the ZIA service type: the chat list with a text input and a menu to start over.
 */
class ZiaChatFragment : AttachmentFragment() {

    /**
     * Every member below goes through this cast, so it throws while the inherited viewModel is
     * still null or holds another view model type.
     */
    private val chatViewModel: ZiaChatViewModel
        get() = viewModel as ZiaChatViewModel

    override fun initStores(
        chatRepository: ChatRepository,
        localStore: ZDChatLocalDataStore,
        chatDataStore: NewChatDataStoreInterface
    ) {
        LiveChatNetworkProvider()
        val clientBuilder = ZohoNetworkProvider.clientBuilder
        // The domain interceptor is added before build(), so the client handed to Retrofit carries
        // it on every request.
        clientBuilder.addInterceptor(DomainInterceptor(domain))
        val network = Retrofit.Builder()
            .baseUrl(domain)
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .callbackExecutor(ZohoNetworkProvider.callbackExecutor)
            .build()
            .create(ZDZiaNetworkInterface::class.java)
        // The id passed is botId when usesBot is true and flowId otherwise, with usesBot telling
        // the view model which one it got. ViewModelProvider keyed on this fragment returns an
        // existing ZiaChatViewModel, so the factory only matters the first time.
        val factory = ZiaViewModelFactory(if (usesBot) botId else flowId, usesBot, orgId, chatRepository, localStore,
            chatDataStore, ZiaNetworkHolder(network))
        viewModel = ViewModelProvider(this, factory)[ZiaChatViewModel::class.java]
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
        // The bot has no agent to hand over to.
        menuGroup.referencedIds = intArrayOf(R.id.gc_restart_option)
        // The group now references only the restart option, so toggling the group no longer
        // reaches the transfer option, and that option is hidden here on its own.
        view.findViewById<View>(R.id.gc_transfer_option).visibility = View.GONE
        menu.setOnClickListener(ZiaClickListener(0, menu, menuGroup))
        view.findViewById<View>(R.id.gc_restart_option).setOnClickListener(
            ReInitClickListener(menuGroup, menu, input, view.findViewById<FrameLayout>(R.id.gc_reply_panel), this))
        // The send button's enabled state follows the typed text, and
        // SubmitZiaMessageClickListener disables it again after a non-blank submit.
        input.addTextChangedListener(EnableOnTextWatcher(send))
        send.setOnClickListener(SubmitZiaMessageClickListener(input, this))
    }

    /** Asks again for the file of the message that a file input waits for. */
    override fun openGallery() {
        // Without a pendingMessage nothing opens, and the chooser is limited to image MIME types.
        pendingMessage?.let { launchFileChooser(it, "image/*") }
    }

    /** The expired session's data is gone: the chat starts over. */
    override fun onDataCleared() {
        // Launched in the view model's scope on Dispatchers.IO, the restart survives view
        // recreation but is cancelled when the view model is cleared. The cast fits
        // InitChatSuspendLambda to the block type that launch expects.
        chatViewModel.viewModelScope.launch(Dispatchers.IO,
            block = InitChatSuspendLambda(chatViewModel, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun getCustomHolder(parent: ViewGroup, viewType: Int, chatActionsInterface: ZDChatActionsInterface): RecyclerView.ViewHolder? = null

    /**
     * Every action, file uploads included, goes to submitAction unchanged, and no action opens a
     * chooser here.
     */
    override fun onAction(message: Message, action: String, data: HashMap<String, Any>) {
        chatViewModel.submitAction(message, action, data)
    }

    override fun onAction(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>) {
        chatViewModel.dispatchEvent(sessionId, messageId, action, data)
    }

    /**
     * Neither bind override does anything, in line with getCustomHolder never supplying a holder
     * of this fragment's own.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, chatModel: NewChatModel, layout: Layout, chatLayout: ChatLayout) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>, chatModel: NewChatModel, layout: Layout, chatLayout: ChatLayout) {}

    override fun onDataFetch(sessionId: String, messageId: String, action: String, data: HashMap<String, Any>, callback: (HashMap<String, Any>) -> Unit) {
        // The validation runs in the view model's scope off the main thread, and its result
        // reaches the caller's callback through an unchecked cast back to HashMap<String, Any>.
        chatViewModel.viewModelScope.launch(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            OnDataFetchValidationCoroutine(chatViewModel, messageId, action, sessionId) { callback(it as HashMap<String, Any>) }.run()
        }
    }
}
