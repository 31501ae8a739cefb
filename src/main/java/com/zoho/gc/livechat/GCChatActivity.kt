/*
 * Hosts the chat screen. onCreate applies the current theme, sets up the action bar, and reads
 * orgId, domain and either botId or flowId from the launching intent. It then picks a chat
 * fragment class by service type and attaches it under the tag "chat". createFragment copies those
 * fields into the fragment's arguments, so the intent must be read before any fragment is built.
 * The restart menu item resets the chat data and, on success, swaps the tagged fragment for a
 * fresh one built the same way.
 */
package com.zoho.gc.livechat

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZDTheme
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.asZia.ZiaChatFragment
import com.zoho.gc.livechat.asService.GCChatFragment
import com.zoho.gc.livechat.asap.ChatFragment2
import app.chat2.ChatUtils

class GCChatActivity : AppCompatActivity() {

    private var theme = ZDTheme.Builder(false).build()
    private var orgId = ""
    private var botId = ""
    private var flowId = ""
    // true when the chat was opened with a bot id, false when opened with a flow id
    private var useBotId = true
    private var domain = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night-mode bits are recorded before the theme is read on the next line and before
        // super.onCreate runs.
        ZohoGCUtil.setNightModeFlags(resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK))
        theme = ZohoGCUtil.getCurrentThemeBuilder()
        window.statusBarColor = theme.colorPrimaryDark
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zdchat)
        val topToolbar = findViewById<Toolbar>(R.id.desk_toolbar)
        // When the host theme already provides an action bar, that bar gets the back icon and
        // label and the custom toolbar is hidden. Otherwise the toolbar itself becomes the action
        // bar.
        if (supportActionBar != null) {
            ZDUtil.setActionBarIcon(
                R.drawable.zd_baseline_arrow_back_24,
                supportActionBar,
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_US)
            )
            topToolbar.visibility = View.GONE
        } else {
            val backButtonDrawable =
                ContextCompat.getDrawable(
                    this,
                    R.drawable.zd_baseline_arrow_back_24
                )
            setSupportActionBar(topToolbar)
            supportActionBar?.setHomeAsUpIndicator(backButtonDrawable)
        }
        if (intent != null) {
            if (intent.hasExtra("orgId"))
                orgId = intent.getStringExtra("orgId") ?: ""

            if (intent.hasExtra("botId")) {
                botId = intent.getStringExtra("botId") ?: ""
                useBotId = true
            }
            // This check runs after the botId check, so when both extras are present flowId wins
            // and useBotId ends up false.
            if (intent.hasExtra("flowId")) {
                flowId = intent.getStringExtra("flowId") ?: ""
                useBotId = false
            }
            if (intent.hasExtra("domain")) {
                domain = intent.getStringExtra("domain") ?: ""
            }
        }

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        val helpCenterText = findViewById<TextView>(R.id.helpcenter_title)
        helpCenterText.setTextColor(theme.colorOnPrimary)
        helpCenterText.text =
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_US)
        topToolbar.setBackgroundColor(theme.colorPrimary)
        // An unrecognised service type returns from onCreate here, leaving the placeholder empty.
        val fragmentClass = when (ZohoGCUtil.getServiceType()) {
            ZohoGCUtil.ZDServiceType.GC -> GCChatFragment::class.java
            ZohoGCUtil.ZDServiceType.ASAP -> ChatFragment2::class.java
            ZohoGCUtil.ZDServiceType.ZIA -> ZiaChatFragment::class.java
            else -> return
        }
        val ft = supportFragmentManager.beginTransaction()
        // A fragment the fragment manager already holds under the tag is shown instead of adding a
        // duplicate into the placeholder.
        var fragment = supportFragmentManager.findFragmentByTag("chat")
        if (fragment != null) {
            ft.show(fragment)
        } else {
            fragment = createFragment(this, fragmentClass)
            ft.add(R.id.placeholder, fragment, "chat")
        }

        ft.commit()
    }

    companion object{
        @JvmStatic
        fun createFragment(activity: GCChatActivity,fragmentClass: Class<out Fragment>): Fragment{
            val args = Bundle()
            args.putString("orgId", activity.orgId)
            args.putString("domain", activity.domain)
            if(activity.useBotId) args.putString("botId", activity.botId)
            else args.putString("flowId", activity.flowId)

            val fragment = fragmentClass.newInstance()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.gc_activity_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.restart -> {
                // The id given to the reset is whichever one the activity was opened with,
                // matching the id placed in the fragment arguments.
                ChatUtils.resetChat(
                    if (useBotId) botId else flowId,
                    this,
                    object : ZDChatCallback.ZDClearDataCallback {
                        override fun onSuccess() {
                            val fragmentClass = when (ZohoGCUtil.getServiceType()) {
                                ZohoGCUtil.ZDServiceType.GC -> GCChatFragment::class.java
                                ZohoGCUtil.ZDServiceType.ASAP -> ChatFragment2::class.java
                                ZohoGCUtil.ZDServiceType.ZIA -> ZiaChatFragment::class.java
                                else -> return
                            }

                            val ft = supportFragmentManager.beginTransaction()

                            // If no fragment is tagged "chat", onSuccess returns here without
                            // committing, so no replacement is added.
                            ft.remove(supportFragmentManager.findFragmentByTag("chat") ?: return)

                            val fragment = createFragment(this@GCChatActivity, fragmentClass)

                            ft.add(R.id.placeholder, fragment, "chat")

                            ft.commit()
                        }

                        override fun onFailed(exception: Exception) {
                        }
                    })
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
