/*
 * Shows a chat message's media items in a swipeable preview and lets the user submit the chosen
 * files. onCreate themes the status bar, toolbar and cancel/done buttons, then reads messageId,
 * type, position and isClickable from the launching intent, asks the view model to load the
 * message, attaches the pager adapter and starts observing the view model's message data.
 * updateSubmitButton and getSelectedValues both dereference message with !!, so they may only run
 * after message has been assigned.
 */
package com.zoho.desk.conversation.carousel

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.view.ChatViewModelFactory
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import java.util.Hashtable

class ZDCarouselActivity : AppCompatActivity() {
    var viewPager: ViewPager? = null
    var pagerAdapter: CarouselPagerAdapter? = null
    var message: Message? = null
    /**
     * Starting page taken from the "position" extra, defaultValue (0) when the extra is absent.
     */
    var position = defaultValue
    var type: String? = null
    var messageId: String? = null
    var backButton: ImageView? = null
    var cancelButton: Button? = null
    var doneButton: Button? = null
    /**
     * Set from the isClickable extra; while false the done button stays disabled whatever is
     * selected.
     */
    private var clickable = false
    /**
     * Built on first use of viewModel, backed by a data store created for this activity.
     */
    private val chatDataStore: ChatViewModelFactory by lazy {
        ChatViewModelFactory(NewChatDataStoreFactory.create(this))
    }
    /**
     * Lazy, so it is only created when onCreate first calls loadMessage or observeViewModel.
     */
    val viewModel: ZDCarouselViewModel by lazy {
        ViewModelProvider(this,chatDataStore)[ZDCarouselViewModel::class.java]
    }

    companion object {
        const val defaultValue = 0
    }

    private fun observeViewModel() {
        // Observation is tied to this activity's lifecycle, and the observer receives the activity
        // itself.
        viewModel.messageData.observe(this, CarouselMessageObserver(this))
    }
    public override fun onCreate(savedInstanceState : Bundle?) {
        // The night-mode bits are handed to ZohoGCUtil before any ZDThemeUtil color is read below.
        val flags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        ZohoGCUtil.setNightModeFlags(flags)
        super.onCreate(savedInstanceState)
        window.statusBarColor = ZDThemeUtil.getColor(
            ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY_DARK
        )
        setContentView(R.layout.activity_zd_carousel)
        // Any exception here is caught and ignored, so every step after the failing line is
        // skipped.
        try{
            backButton = findViewById(R.id.back)
            // A single enabled state maps to the primary text color, used as the back arrow tint.
            val colorStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            )
            backButton!!.imageTintList = colorStateList
            val toolbar = findViewById<Toolbar>(R.id.desktoolbar)
            val toolbarText = findViewById<TextView>(R.id.title)
            val actionBar = supportActionBar
            // When a decor action bar exists, icon and label go on it and the layout toolbar is
            // hidden; otherwise the layout toolbar becomes the action bar.
            if (actionBar != null) {
                ZDUtil.setActionBarIcon(
                    R.drawable.zd_baseline_arrow_back_24,
                    supportActionBar,
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
                )
                toolbar.visibility = View.GONE
            } else {
                val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.zd_baseline_arrow_back_24)
                setSupportActionBar(toolbar)
                supportActionBar?.setHomeAsUpIndicator(drawable)
            }
            // Both branches leave a support action bar in place, which these !! calls depend on.
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            toolbarText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
            toolbar.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY))
            cancelButton = findViewById(R.id.cancel)
            cancelButton?.text =  ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CANCEL)
            toolbarText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
            doneButton = findViewById(R.id.done)
            doneButton?.text =  ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT)
            // Cancel and done get the same background and text selectors, built from the
            // on-primary and accent colors in opposite order.
            ZDColorUtil.createSkipBgSelector(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY), ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),cancelButton!!)
            ZDColorUtil.createSkipTextSelector(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),cancelButton!!)
            ZDColorUtil.createSkipBgSelector(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY), ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),doneButton!!)
            ZDColorUtil.createSkipTextSelector(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),doneButton!!)
            viewPager = findViewById(R.id.pager)
            // Without this branch no adapter is set and the view model is never observed.
            val extras = intent
            if (extras != null) {
                // The message is loaded only when a messageId extra was passed.
                if (extras.hasExtra("messageId")) {
                    messageId = extras.getStringExtra("messageId")
                    viewModel.loadMessage(messageId!!)
                }
                if (extras.hasExtra("type")) {
                    type = extras.getStringExtra("type")
                }
                position = extras.getIntExtra("position", defaultValue)
                clickable = extras.getBooleanExtra("isClickable", false)
                // The adapter gets the same clickable flag that gates the done button.
                pagerAdapter = CarouselPagerAdapter(supportFragmentManager,clickable)
                viewPager!!.adapter = pagerAdapter
                // Observing last means pagerAdapter, viewPager and the buttons are already
                // assigned before any message value can arrive.
                observeViewModel()
            }
        }catch (e : Exception){}
    }

    /**
     * Enables done only when the activity was opened clickable and at least one media file is
     * selected. Its label gains the count from selectedCount: a count of 2 turns the SUBMIT label
     * into that label followed by " (2)".
     */
    fun updateSubmitButton() {
        val selected: String = getSelectedValues()
        doneButton!!.isClickable = clickable && selected.isNotEmpty()
        doneButton!!.isEnabled = clickable && selected.isNotEmpty()
        val maxSelectionLimit = message!!.layouts.selectedCount(message!!.chatLayouts)
        // A count of zero or less leaves the bare SUBMIT label.
        if (maxSelectionLimit > 0) {
            doneButton!!.text =
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT)+" (" + maxSelectionLimit + ")"
        } else {
            doneButton!!.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT)
        }
    }

    /**
     * Pairs layouts with chatLayouts by index and joins the "value" field from the JSON content of
     * each selected IMAGE, VIDEO or AUDIO layout. For example, two selected images with values a
     * and b give "a,b", while no matching selection gives an empty string.
     */
    fun getSelectedValues(): String {
        val gson = Gson()
        val sb = StringBuilder()
        val layouts: List<Layout> = message!!.layouts
        val chatLayouts = message!!.chatLayouts
        for ((index, layout) in layouts.withIndex()) {
            // chatLayouts must hold at least as many entries as layouts, or this lookup throws.
            val chatLayout = chatLayouts[index]
            if (chatLayout.isSelected && (layout.type == "IMAGE" || layout.type == "VIDEO" || layout.type == "AUDIO")) {
                val map = gson.fromJson(layout.content, Hashtable::class.java)
                // A content without a "value" key yields null, which the builder appends as the
                // text "null".
                val fileId: String? = map.get("value") as String?
                if (sb.toString().isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(fileId)
            }
        }
        return sb.toString()
    }

    /**
     * The home item closes the preview, and any other item falls through to the default handling.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
