package host.app

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.desk.asap.ZDPortalHome
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.kb.ZDPortalKB

/**
 * The host app that embeds the SDKs: a list with one entry for each SDK start. A tap initialises that SDK
 * with its settings and opens its first screen.
 */
class HostActivity : AppCompatActivity() {

    /** An SDK start: its label and what a tap does. */
    class Entry(val label: String, val open: (HostActivity) -> Unit)

    val entries: List<Entry> = listOf(
        // the guided chat: a bot's or a flow's chat on the chat server the gc.url setting names, of
        // the service type (GC, ZIA) that gc.type names
        Entry("Guided chat") {
            com.zoho.gc.gc_base.ZohoGCUtil.setServiceType(
                com.zoho.gc.gc_base.ZohoGCUtil.ZDServiceType.valueOf(it.setting("gc.type", R.string.gc_service_type)))
            com.zoho.gc.livechat.ZohoGC.getInstance(it).show(it, it.setting("gc.org", R.string.gc_org_id),
                it.setting("gc.bot", R.string.gc_bot_id), it.setting("gc.url", R.string.gc_url))
        },
        Entry("Guided flow") {
            com.zoho.gc.gc_base.ZohoGCUtil.setServiceType(
                com.zoho.gc.gc_base.ZohoGCUtil.ZDServiceType.valueOf(it.setting("gc.type", R.string.gc_service_type)))
            com.zoho.gc.livechat.ZohoGC.getInstance(it).showFlow(it, it.setting("gc.org", R.string.gc_org_id),
                it.setting("gc.flow", R.string.gc_flow_id), it.setting("gc.url", R.string.gc_url))
        },
        // the portal's live chat: the portal's init, then ZDPortalLiveChat's init and, once the portal's
        // configuration (its app id and domain) is there, its show; the messaging library meets the chat's
        // real-time server at the livechat.messaging setting (host:port) when the host gives one
        Entry("Portal live chat") {
            it.intent.getStringExtra("livechat.messaging")?.let { a -> System.setProperty("com.zoho.messenger.server", a) }
            ZohoDeskPortalSDK.getInstance(it).initDesk(7L, "host-app", it.setting("portal.url", R.string.host_portal_url))
            com.zoho.desk.asap.livechat.ZDPortalLiveChat.init(it)
            if (com.zoho.desk.asap.api.util.ZohoDeskPrefUtil.getInstance(it).isInitFetchDone) com.zoho.desk.asap.livechat.ZDPortalLiveChat.show(it)
            else com.zoho.desk.asap.api.util.ZohoDeskAPIImpl.getInstance().registerInitSuccessContract { _ -> com.zoho.desk.asap.livechat.ZDPortalLiveChat.show(it) }
        },
        // the support portal: init against the portal's domain, then its home screen
        Entry("Portal") {
            ZohoDeskPortalSDK.getInstance(it).initDesk(7L, "host-app", it.setting("portal.url", R.string.host_portal_url))
            ZDPortalHome.show(it)
        },
        // the knowledge base: init as above, then the SDK's KB start
        Entry("Knowledge base") {
            ZohoDeskPortalSDK.getInstance(it).initDesk(7L, "host-app", it.setting("portal.url", R.string.host_portal_url))
            ZDPortalKB.show(it)
        },
        // the community: init as above, then the SDK's community start
        Entry("Community") {
            ZohoDeskPortalSDK.getInstance(it).initDesk(7L, "host-app", it.setting("portal.url", R.string.host_portal_url))
            com.zoho.desk.asap.asap_community.ZDPortalCommunity.show(it)
        },
        // init waits for the app's settings (chat, articles, departments), then the chat home opens
        Entry("Visitor chat") { host ->
            com.zoho.salesiqembed.ZohoSalesIQ.init(host.application, host.setting("visitor_chat_app_key", R.string.visitor_chat_app_key),
                host.setting("visitor_chat_access_key", R.string.visitor_chat_access_key),
                host.setting("visitor_chat_server", R.string.visitor_chat_server))
                .let { started -> Thread { started.join(); host.runOnUiThread { com.zoho.salesiqembed.ZohoSalesIQ.show(host) } }.start() }
        },
        // the portal's chat entry: the portal's init, the visitor chat started for it (ZDPortalChat.init), then the
        // portal's home once its configuration is there; its Live Chat card opens the visitor chat
        Entry("Portal visitor chat") { host ->
            ZohoDeskPortalSDK.getInstance(host).initDesk(7L, "host-app", host.setting("portal.url", R.string.host_portal_url))
            com.zoho.desk.chat.ZDPortalChat.init(host.application, host.setting("visitor_chat_app_key", R.string.visitor_chat_app_key),
                host.setting("visitor_chat_access_key", R.string.visitor_chat_access_key), host.setting("visitor_chat_server", R.string.visitor_chat_server))
            if (com.zoho.desk.asap.api.util.ZohoDeskPrefUtil.getInstance(host).isInitFetchDone) ZDPortalHome.show(host)
            else com.zoho.desk.asap.api.util.ZohoDeskAPIImpl.getInstance().registerInitSuccessContract { _ -> ZDPortalHome.show(host) }
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map { it.label })
        list.setOnItemClickListener { _, _, position, _ -> entries[position].open(this) }
        setContentView(list)
    }

    /** A setting (server address, ids): the intent extra of that name, else the string resource given. */
    fun setting(name: String, default: Int): String = intent.getStringExtra(name) ?: getString(default)
}
