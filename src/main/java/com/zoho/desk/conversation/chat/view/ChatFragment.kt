/*
 * Shows the paged chat transcript of one session in a RecyclerView, with the session and app ids
 * taken from the fragment arguments in onCreate. The view model, its factory and the data store
 * are built lazily from those ids, so they must not be touched before onCreate. Adapter callbacks
 * go through actionListener, which hides the keyboard for some actions and forwards the rest to
 * whichever of the parent fragment or activity implements ZDChatActionsInterface. onViewCreated
 * feeds messagesFlow into the adapter, themes and toggles a scroll-down button, and asks the host
 * for older messages with a "syncChat" action when the user scrolls up near the top.
 * adapter.isEnabled is cleared on every new page submission and set once a sync fires, so each
 * submitted page triggers at most one sync request.
 */
package com.zoho.desk.conversation.chat.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.adapter.ChatAdapter
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDThemeUtil
import java.util.HashMap
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ChatFragment : Fragment() {

    /**
     * Null until onCreate reads it from the arguments.
     */
    private var sessionId: String? = null
    var lastKnownMessageId:String = ""
    private var appId: String? = null


    /**
     * Resolved once, on first use, and the parent fragment wins when both it and the activity
     * implement the interface. If neither does, the failure is only logged and the value stays
     * null, so every forwarded call in actionListener does nothing.
     */
    private val chatInteractionInterface: ZDChatActionsInterface? by lazy {
        when {
            this.parentFragment is ZDChatActionsInterface -> {
                this.parentFragment as ZDChatActionsInterface
            }
            this.activity is ZDChatActionsInterface -> {
                this.activity as ZDChatActionsInterface
            }
            else -> {
                Logger.checkAndLogMessage("$context must implement ZDChatInteractionEventInterface")
                null
            }
        }
    }


    private val newChatDataStore: NewChatDataStoreInterface by lazy {
        NewChatDataStoreFactory.create(requireContext())
    }

    /**
     * The !! on sessionId and appId throws if this is first read before onCreate, or if the
     * arguments lack either key.
     */
    private val viewModelFactory: ChatViewModelFactory2 by lazy {
        ChatViewModelFactory2(ZDChatDb.getInstance(requireContext())!!, sessionId!!,appId!!, newChatDataStore)
    }

    private val viewModel: ZDChatViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[ZDChatViewModel::class.java]
    }

    /**
     * The adapter gets actionListener rather than the host interface, so the fragment's keyboard
     * handling and empty-action filter run before the host sees a callback.
     */
    private val adapter: ChatAdapter by lazy { ChatAdapter(actionListener) }

    val actionListener: ZDChatActionsInterface = object : ZDChatActionsInterface {
        override fun getCustomHolder(
            parent: ViewGroup,
            viewType: Int,
            actionListeners: ZDChatActionsInterface
        ): RecyclerView.ViewHolder? {
            return chatInteractionInterface?.getCustomHolder(parent, viewType, actionListeners)
        }

        override fun onAction(message: Message, action: String, requestData: HashMap<String, Any>) {
            chatInteractionInterface?.onAction(message, action, requestData)
        }

        override fun onAction(
            sessionId: String,
            messageId: String,
            action: String,
            requestData: HashMap<String, Any>
        ) {
            // For these two actions, focus moves to the dummy EditText and the keyboard is closed
            // before the action is forwarded.
            if(action == "submitChoice" || action == "onMessageSkipped"){
                view?.findViewById<EditText>(R.id.dummy)?.run {
                    requestFocus()
                    ZDUIUtil.closeKeyBoard(this)
                }
            }
            chatInteractionInterface?.onAction(sessionId, messageId, action, requestData)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            chatModel: NewChatModel,
            layout: Layout,
            chatLayout: ChatLayout
        ) {
            chatInteractionInterface?.onBindViewHolder(
                holder, position, chatModel, layout, chatLayout
            )
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: List<Any>,
            chatModel: NewChatModel,
            layout: Layout,
            chatLayout: ChatLayout
        ) {
            chatInteractionInterface?.onBindViewHolder(
                holder, position, payloads, chatModel, layout, chatLayout
            )
        }

        override fun onDataFetch(
            sessionId: String,
            messageId: String,
            action: String,
            queryData: HashMap<String, Any>,
            callback: (HashMap<String, Any>) -> Unit
        ) {
            // An empty action never reaches the host, so its callback is never invoked.
            if (action != "") {
                chatInteractionInterface?.onDataFetch(sessionId, messageId, action, queryData, callback)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.chat_list)
        val scrollDownButton = view.findViewById<FloatingActionButton>(R.id.scroll_down_button)
        // stackFromEnd fills the list from the bottom, so a short transcript sits against the
        // input area.
        val layoutManager = LinearLayoutManager(requireContext()).apply {
            stackFromEnd = true
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        lifecycleScope.launch {
            // collectLatest drops work on an older emission when a newer one arrives. Resetting
            // isEnabled lets the near-top sync fire again for the fresh data.
            viewModel.messagesFlow.collectLatest {
                adapter.isEnabled = false
                adapter.submitData(it)
            }
        }
        ZDUIUtil.getTintColorList(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND
            )
        ).apply {
            ViewCompat.setBackgroundTintList(scrollDownButton, this)
        }
        ZDUIUtil.getTintColorList(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
            )
        ).apply {
            ImageViewCompat.setImageTintList(scrollDownButton, this)
        }
        scrollDownButton.setOnClickListener {
            recyclerView.smoothScrollToPosition(adapter.itemCount)
        }
        // Starts hidden; the scroll listener shows it once the last row is off screen.
        scrollDownButton.hide()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 20 rows, last visible position 19 hides the button and 15 shows it. An
                // empty list gives -1 >= -1, which also hides it.
                val firstVisiblePosition = layoutManager.findLastVisibleItemPosition()
                if (firstVisiblePosition >= (layoutManager.itemCount - 1)) {
                    scrollDownButton.hide()
                } else {
                    scrollDownButton.show()
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Only upward scrolls, where dy is negative, can ask for older messages.
                if(dy < 0) {
                    //when reaching near top of the recycler view
                    if (layoutManager.findFirstVisibleItemPosition() < 10 && adapter.itemCount > 0 && !adapter.isEnabled) {
                        val firstModel = adapter.peek(0)
                        // A first row with index 1 is taken as the start of the chat, so nothing
                        // older is requested.
                        if(firstModel?.message?.chat?.index != 1L){
                            adapter.isEnabled = true
                            val model = adapter.peek(0)
                            model?.apply {
                                // A null index falls back to 0. For example, a first loaded row
                                // with index 41 sends syncChat with fromIndex 41 through
                                // actionListener to the host.
                                val fromIndex = message.chat.index ?: 0L
                                actionListener.onAction(
                                    message.chat.sessionId,
                                    message.chat.messageId,
                                    "syncChat",
                                    hashMapOf("fromIndex" to fromIndex)
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Closes any keyboard left open when the screen comes back.
        view?.let { ZDUIUtil.closeKeyBoard(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for SPEECH_REQUEST_CODE with data is read; the first entry of
        // EXTRA_RESULTS is the recognizer's top match.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val result: ArrayList<String>? =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val spokenText: String? = result?.get(0)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys match those written by newInstance.
        sessionId = arguments?.getString("sessionId")
        appId = arguments?.getString("appId")
    }


    companion object {
        const val SPEECH_REQUEST_CODE: Int = 101
        const val DETAIL_PREVIEW_REQUEST_CODE: Int = 100

        /** Scrolls the chat list to its last row, as the scroll-down button does. */
        fun scrollToBottom(recyclerView: RecyclerView, fragment: ChatFragment, view: View) {
            recyclerView.smoothScrollToPosition(fragment.adapter.itemCount)
        }


        @JvmStatic
        fun newInstance(sessionId: String, botId: String) =
            ChatFragment().apply {
                arguments = Bundle().apply {
                    putString("sessionId", sessionId)
                    // botId is stored under the "appId" key, which onCreate reads back into appId.
                    putString("appId", botId)
                }

            }
    }
}
