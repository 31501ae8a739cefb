/*
 * Shows one chat message's selectable items in a full-screen list, with a search box that filters
 * them and a title that sums up how many there are and how many are selected. The activity loads
 * the message named by the intent into ZDViewAllViewModel and observes both its full message and
 * its filtered copy. It renders the filtered copy through a ZDNewColumnAdapter whose custom
 * holders build the detail rows. Selections from those rows go back to the view model. A double
 * tap also closes the screen five seconds later, and the deadline is kept in saved state so a
 * recreated activity still closes on time.
 */
package com.zoho.desk.conversation.detail

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter.Companion.OUT_AUDIO_ITEM
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter.Companion.OUT_CARD_ITEM
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter.Companion.OUT_MEDIA_ITEM
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter.Companion.OUT_VIDEO_ITEM
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionCardHolder as CardListHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionViewHolder as DetailAudioHolder
import com.zoho.desk.conversation.chat.holder.columnholder.AttachmentSelectionViewHolder as DetailImageHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionViewHolder2 as DetailVideoHolder
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDTheme
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

class ZDViewAllActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    /**
     * Read from the isClickable intent extra, copied onto every OutMessage built here and in
     * SearchResultObserver, and decides whether the multi-select hint is visible.
     */
    internal var clickable: Boolean = false
    /**
     * Deadline, in SystemClock.elapsedRealtime() milliseconds, after which the activity finishes;
     * 0 means no close is pending. Because elapsedRealtime does not reset when the activity is
     * recreated, the saved value stays valid across rotation.
     */
    private var closeAt: Long = 0L
    internal var theme: ZDTheme = ZDTheme.Builder(false).build()

    /**
     * Both the factory and the view model are lazy, so ViewModelProvider is only asked for the
     * model once the activity exists, on the first getViewModel call in onCreate.
     */
    private val factory  by lazy { ViewModelFactory( NewChatDataStoreFactory.create(this@ZDViewAllActivity))  }
    private val viewModel = lazy { ViewModelProvider(this@ZDViewAllActivity,factory).get(ZDViewAllViewModel::class.java) }

    internal fun getViewModel() = viewModel.value

    /**
     * The callback object supplies the detail row holders and routes row actions to the view
     * model; the hooks other than getCustomHolder and the four-argument onAction do nothing.
     */
    internal val adapter : ZDNewColumnAdapter = ZDNewColumnAdapter(object :
        ZDChatActionsInterface {
        override fun getCustomHolder(
            parent: ViewGroup,
            viewType: Int,
            actionListeners: ZDChatActionsInterface
        ): RecyclerView.ViewHolder? {
            // Maps the four outgoing item view types to detail holders; any other type returns
            // null, so no custom holder is supplied for it.
            return when (viewType) {
                OUT_CARD_ITEM -> CardListHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.gc_card_detail_list, parent, false), actionListeners, false
                )
                OUT_MEDIA_ITEM -> DetailImageHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.zd_detail_image_item, parent, false), actionListeners
                )
                OUT_AUDIO_ITEM -> DetailAudioHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.zd_detail_audio_item, parent, false), actionListeners
                )
                OUT_VIDEO_ITEM -> DetailVideoHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.zd_detail_video_item, parent, false), actionListeners
                )
                else -> null
            }
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: List<Any>,
            outMessage: NewChatModel,
            type: Layout,
            chatLayout: ChatLayout
        ) {

        }

        override fun onAction(
            message: Message,
            type: String,
            actionItem: HashMap<String, Any>
        ) {

        }

        override fun onAction(
            sessionId: String,
            messageId: String,
            type: String,
            extraMap: HashMap<String, Any>
        ) {
            // A single selection is submitted right away and the screen stays open.
            if (type == "onButtonSelection") {
                getViewModel().submitSelection(messageId, extraMap)
            } else if (type == "onDoubleTap") {
                val vm = getViewModel()
                // A double tap sets the close deadline before launching the submit; for example, a
                // tap at elapsed time 100000 finishes the activity at 105000.
                closeAt = SystemClock.elapsedRealtime() + 5000
                // The submit runs in a CoroutineScope of its own on the IO dispatcher, not in
                // lifecycleScope, so finishing the activity does not cancel it.
                CoroutineScope(Dispatchers.IO).launch {
                    vm.submitSelection(messageId, extraMap)
                }
                scheduleClose()
            }
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            outMessage: NewChatModel,
            type: Layout,
            chatLayout: ChatLayout
        ) {
        }

        override fun onDataFetch(
            sessionId: String,
            messageId: String,
            type: String,
            extraMap: HashMap<String, Any>,
            result: (HashMap<String, Any>) -> Unit
        ) {
        }
    }, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode flags and the current theme are applied before super.onCreate and before any
        // view is inflated, so the status bar and the themed colors below use them.
        ZohoGCUtil.setNightModeFlags(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        theme = ZohoGCUtil.getCurrentThemeBuilder()
        window.statusBarColor = theme.colorPrimaryDark
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)
        // Restores a pending double-tap close: if 2000 ms of the 5000 ms passed before rotation,
        // scheduleClose waits the remaining 3000 ms.
        closeAt = savedInstanceState?.getLong("closeAt") ?: 0L
        if (closeAt > 0L) scheduleClose()
        val toolbar: MaterialToolbar = findViewById(R.id.desk_toolbar)
        // When the window theme already provides an action bar, the layout's toolbar is hidden and
        // the back icon and label go on that bar. Otherwise the toolbar becomes the action bar,
        // with a back arrow tinted to the on-primary color.
        if (supportActionBar != null) {
            ZDUtil.setActionBarIcon(
                R.drawable.zd_baseline_arrow_back_24,
                supportActionBar,
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_US)
            )
            toolbar.visibility = View.GONE
        } else {
            val drawable = ContextCompat.getDrawable(
                this,
                R.drawable.zd_baseline_arrow_back_24
            )
            setSupportActionBar(toolbar)
            drawable?.setTint(
                ZDThemeUtil.getColor(
                    ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
                )
            )
            supportActionBar?.setHomeAsUpIndicator(drawable)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true);
        val centerTitleTextView: TextView = findViewById(R.id.helpcenter_title)
        centerTitleTextView.setTextColor(theme.colorOnPrimary)

        val mainLayout: LinearLayout = findViewById(R.id.view_all_detail)
        mainLayout.setBackgroundColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND
            )
        )

        val multiSelectTipTextView: TextView = findViewById(R.id.multi_select_hint)
        val searchListInfoLayout: ConstraintLayout = findViewById(R.id.search_list_info)
        val listLayout: ConstraintLayout = findViewById(R.id.list_layout)
        val searchResultTextView: TextView = findViewById(R.id.result)
        val hintTextView: TextView = findViewById(R.id.hint)
        val iconImageView: ImageView = findViewById(R.id.icon)
        searchResultTextView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        hintTextView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        hintTextView.text =
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SEARCH_RESULT)
        iconImageView.imageTintList = ZDUIUtil.getTintColorList(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY)
        )

        toolbar.setBackgroundColor(theme.colorPrimary)

        // Without a messageId extra, no message is loaded from here.
        intent?.let {
            if (it.hasExtra("messageId")) {
                val messageId = it.getStringExtra("messageId")
                getViewModel().loadMessage(messageId!!)
            }
            if (it.hasExtra("isClickable")) {
                clickable = intent.getBooleanExtra("isClickable", false)
            }
        }

        multiSelectTipTextView.text =
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MULTI_SELECTION)
        multiSelectTipTextView.setTextColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
            )
        )
        multiSelectTipTextView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.zd_info,
            0,
            0,
            0
        )
        ZDUIUtil.setTextViewDrawableColor(
            multiSelectTipTextView, ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
            )
        )

        val columnList = findViewById<RecyclerView>(R.id.column_list)
        columnList.adapter = adapter
        columnList.itemAnimator = null
        columnList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        // The filtered message drives the list contents and the not-found panel; the full message
        // observed below drives the title and the hint.
        getViewModel().filteredMessages.observe(
            this, SearchResultObserver(
                this,
                searchListInfoLayout,
                listLayout,
                searchResultTextView
            )
        )
        getViewModel().messages.observe(this) { message ->
            message?.let {
                val outMessage = NewChatModel.OutMessage(it)
                outMessage.isClickable = clickable
                // The multi-select hint only shows when items can be clicked.
                multiSelectTipTextView.visibility = if (clickable) View.VISIBLE else View.GONE
                showSelectionSummary(outMessage)
            }
        }
    }

    /**
     * Finishes the activity once closeAt is reached. The coroutine is tied to lifecycleScope, so
     * it is cancelled if the activity is destroyed first, and onCreate reschedules it from saved
     * state. A deadline that has already passed gives a non-positive delay, which returns at once.
     */
    private fun scheduleClose() {
        lifecycleScope.launch {
            delay(closeAt - SystemClock.elapsedRealtime())
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so a recreated activity can resume the pending close.
        outState.putLong("closeAt", closeAt)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.zd_cards_selection_menu, menu)
        // The SearchView's inner text field and close button are looked up by their AppCompat ids
        // only to style them.
        var searchView = menu!!.findItem(R.id.search).actionView as SearchView
        val searchetxt: EditText =
            searchView.findViewById(androidx.appcompat.R.id.search_src_text)
        val crossicon: ImageView =
            searchView.findViewById(androidx.appcompat.R.id.search_close_btn)
        searchView.setOnQueryTextListener(this)
        searchetxt.hint = "Search"
        // Restores the query kept in the view model so a recreated activity shows the same search
        // text; a null query becomes empty.
        searchetxt.setText(getViewModel().searchQuery.value ?: "")
        searchetxt.setHintTextColor(
            ZDThemeUtil.getColorWithAlpha(
                ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY, 0.8f)
        )
        searchetxt.setTextColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
            )
        )
        crossicon.setColorFilter(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
            PorterDuff.Mode.SRC_IN
        )
        return true
    }

    /**
     * Submitting does nothing extra, because the search already runs on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Searching needs the loaded message's id, so typing before the message arrives does
        // nothing. The query is lowercased and a null text becomes empty; for example, "Card" is
        // searched as "card".
        getViewModel().messages.value?.let {
            getViewModel().searchMessage(it.chat.messageId, (newText ?: "").lowercase())
        }
        return true
    }

    /**
     * Writes a one-line summary into the centered title. For an outgoing message it shows the
     * count, the type of the first selectable layout and, when any are selected, the selected
     * count: three CARD layouts with two selected chat layouts give "3 CARD (2)". For other
     * directions it shows the joined layout text.
     */
    internal fun showSelectionSummary(outMessage: NewChatModel.OutMessage) {
        val simpleMsgTextview = findViewById<TextView>(R.id.helpcenter_title)
        return simpleMsgTextview.run {
            text = let {
                // Counts layouts whose content JSON has action SELECT; each layout's content is
                // parsed as a JSON object, so content that is not one makes JSONObject throw.
                val selectedCardsCount = outMessage.message.layouts.filter {
                    val json = JSONObject(it.content)
                    return@filter json.has("action") && json.getString("action") == "SELECT"
                }.size
                val allCards =
                    outMessage.message.layouts.filter {
                        it.type == "CARD" ||
                                (it.type == "BUTTON" && it.id != "Skip") ||
                                it.type == "EMOJI" ||
                                it.type == "URL_BUTTON" ||
                                it.type == "VIDEO" ||
                                it.type == "AUDIO" ||
                                it.type == "IMAGE"
                    }
                val allCardsCount = allCards.size
                // Selected chat layouts are counted only when at least one layout is a SELECT
                // action; otherwise the count is 0 and no number in parentheses is shown.
                val selectedItemsCount = when {
                    selectedCardsCount > 0 -> outMessage.message.chatLayouts.filter { it.isSelected }.count()
                    else -> 0
                }
                // Only LAYOUT chats get text: the contents of all layouts joined with
                // joinToString's default ", " separator. Any other chat type yields an empty
                // string.
                val simplemsg = if (outMessage.message.chat.type == "LAYOUT") {
                     outMessage.message.layouts.joinToString(transform = { it.content })
                } else {
                    ""
                }

                if (outMessage.message.chat.direction == "out") {
                    "$allCardsCount ${allCards.firstOrNull()?.type} ${
                        if (selectedItemsCount > 0) "($selectedItemsCount)" else ""
                    }"
                } else {
                    simplemsg
                }

            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
            }
            // The submit item only closes the screen; selections have already been sent as they
            // happened through onAction.
            R.id.option_submit_place -> finish()
            // Up navigation behaves like the back button and is reported as handled.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
