/*
 * Acts as the process-wide entry point. A single instance, created with the first context given to
 * getInstance, keeps orgId, botId and domain. show or showFlow store these values and then launch
 * GCChatActivity with the same values as intent extras. updateSessionVariables reads the stored
 * values, so it only proceeds after one of the show calls. Constructing the instance also turns on
 * automatic download in ZDChatSDK.
 */
package com.zoho.gc.livechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.chat2.ChatUtils
import com.zoho.desk.asap.livechat.util.ClearDataNoopCallback
import com.zoho.desk.conversation.ZDChatSDK
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.asap.ChatFragment2
import com.zoho.gc.livechat.database.ZDGCDatabase
import com.zoho.gc.livechat.util.FetchAvailableSessionContinuation
import com.zoho.gc.livechat.util.SessionVariableHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.ChatRepository
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class ZohoGC(private val appContext: Context){
    private var orgId = ""
    private var botId = ""
    private var domain = ""
    init {
        ZDChatSDK.autoDownload = true
    }

    companion object{
        private var instance: ZohoGC? = null

        fun getInstance(context: Context): ZohoGC{
            // The context from the first call is kept, and contexts passed in later calls are
            // ignored.
            if(instance == null) instance = ZohoGC(context)
            return instance!!
        }

        var locale: Locale? = null

        var userId = ""
        /**
         * Throws instead of creating an instance, so getInstance must have run first.
         */
        fun getRequiredInstance(): ZohoGC {
            return instance ?: throw IllegalStateException("ZohoGC not created with context.")
        }
    }


    fun enableLog(enable: Boolean){
        Logger.isLogsEnabled = enable
    }

    /**
     * The wrapper forwards both results to the caller's callback. Session variables are reset to
     * an empty list right away rather than waiting for the clear to report back.
     */
    fun clearData(botId: String, clearCallback:ZDChatCallback.ZDClearDataCallback){
        ChatUtils.clearData(
            botId,
            appContext,
            ClearCallbackWrapper(clearCallback)
        )
        SessionVariableHolder.sessionVariables = ArrayList()
    }

    fun setSessionVariables(sessionVariables: ArrayList<HashMap<String,Any>>){
        SessionVariableHolder.sessionVariables = sessionVariables
    }

    fun updateSessionVariables(sessionVariables: ArrayList<HashMap<String,Any>>){
        // Each getter logs its own message when its value is empty, then this check logs once more
        // and returns without touching the stored variables.
        if(getOrgId().isEmpty() || getBotId().isEmpty() || getDomain().isEmpty()){
            Logger.checkAndLogMessage("orgId, widgetId, domain Should not be empty.")
            return
        }
        val context = appContext
        val portalId = getOrgId()
        val botId = getBotId()
        val domain = getDomain()
        SessionVariableHolder.sessionVariables = sessionVariables


        val dependencyContainer = ZDGCDatabase.getInstance(context)
        val sessionRepo= ChatRepository(dependencyContainer.sessionDao())
        // The continuation object runs as the coroutine body on the IO dispatcher in a new scope,
        // so this method returns before the fetch completes.
        CoroutineScope(Dispatchers.IO).launch(block = FetchAvailableSessionContinuation(
            sessionRepo,
            botId,
            context,
            portalId,
            domain,
            null
        ) as suspend CoroutineScope.() -> Unit)
    }

    fun setDomain(domain: String){
        // Only ZohoGCUtil is updated here; the domain field read by getDomain keeps the value from
        // the last show call.
        ZohoGCUtil.setDomain(domain)
    }

    fun show(activity: Activity, orgId: String, botId: String, domain: String){
        this.orgId = orgId
        this.botId = botId
        this.domain = domain

        // Stored chat data for the bot is cleared before launch only under the GC service type.
        // The no-op callback means the clear's result is not waited on.
        if(ZohoGCUtil.getServiceType() == ZohoGCUtil.ZDServiceType.GC) {
            ChatUtils.clearData(
                    botId,
                    activity.applicationContext,
                    ClearDataNoopCallback()
            )
        }

        val intent = Intent(activity.applicationContext, GCChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString("orgId", orgId)
        bundle.putString("botId", botId)
        bundle.putString("domain", domain)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    fun showFlow(activity: Activity, orgId: String, flowId: String,domain: String){
        this.orgId= orgId
        // The flow id is kept in the botId field, so getBotId and updateSessionVariables use it
        // after a flow launch.
        this.botId = flowId
        this.domain = domain

        // Unlike show, this clears stored data whatever the service type.
        ChatUtils.clearData(
                flowId,
                activity.applicationContext,
                ClearDataNoopCallback()
        )

        val intent = Intent(activity.applicationContext, GCChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString("orgId", orgId)
        bundle.putString("flowId", flowId)
        bundle.putString("domain", domain)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    /**
     * An empty value is logged but still returned; callers must check it themselves.
     */
    fun getBotId(): String{
        if(botId.isEmpty()){
            Logger.checkAndLogMessage("Bot Id should not be empty")
        }
        return botId
    }

    fun getDomain(): String{
        if(domain.isEmpty()){
            Logger.checkAndLogMessage("Domain should not be empty")
        }
        return domain
    }

    fun getOrgId(): String{
        if(orgId.isEmpty()){
            Logger.checkAndLogMessage("Org Id should not be empty")
        }
        return orgId
    }

    class ClearCallbackWrapper(private val callback : ZDChatCallback.ZDClearDataCallback): ZDChatCallback.ZDClearDataCallback{
        override fun onFailed(exception: Exception) {
            callback.onFailed(exception)
        }

        override fun onSuccess() {
            callback.onSuccess()
        }
    }

    /**
     * Each read builds a new ChatFragment2 with no arguments, unlike the fragments built by
     * GCChatActivity.createFragment.
     */
    val chatFragment: ChatFragment2
        get() = ChatFragment2()

    val context: Context
        get() = appContext
}
