/*
 * Connects the portal SDK to the live chat SDK and opens the chat screen. `init` registers the
 * portal contracts that clear chat data on sign-in and on clear-data. It also installs the chat
 * SDK's token hook, referer, service type, log setting and hook object, and hands the common
 * module a chat launcher. `show` copies the portal theme into the chat SDK and then opens chat
 * with the stored org id, portal id and domain. `show` opens nothing unless `init` has run at
 * least once in the process, because it reads the shared `isInited` flag.
 */
package com.zoho.desk.asap.livechat

import android.app.Activity
import android.content.Context
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPThemeType
import com.zoho.desk.asap.livechat.util.ChatAuthenticationContract
import com.zoho.desk.asap.livechat.util.ChatClearDataContract
import com.zoho.desk.asap.livechat.util.AsapHookImpl
import com.zoho.desk.asap.livechat.util.LiveChatSettings
import com.zoho.desk.asap.livechat.util.StartChatInterfaceImpl
import com.zoho.desk.asap.livechat.util.TokenHookImpl
import com.zoho.desk.asap.livechat.util.ZDCustomFunctionsBuilder
import com.zoho.gc.gc_base.ZDThemeType
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.ZohoGC

open class ZDPortalLiveChat {

    companion object {
        /**
         * Set to true by `init` and never reset here; `show` checks it before opening the chat.
         */
        @JvmField
        var isInited = false
        /**
         * Starts null and is filled by `getInstance` on first use.
         */
        @JvmField
        var instance: ZDPortalLiveChat? = null

        @JvmStatic
        fun getInstance(): ZDPortalLiveChat {
            if (instance == null) {
                instance = ZDPortalLiveChat()
            }
            return instance!!
        }

        @JvmStatic
        fun init(context: Context) {
            isInited = true
            // The clear-data contract is registered only once
            if (ZohoDeskAPIImpl.getInstance() != null && LiveChatSettings.liveChatVisible.not()) {
                ZohoDeskAPIImpl.getInstance()
                    .registerClearDataContract(ChatClearDataContract(context))
                LiveChatSettings.liveChatVisible = true
            }
            // Unlike the clear-data contract, this authentication contract is registered again on
            // every `init` call.
            ZohoDeskAPIImpl.getInstance()
                .registerAuthenticationContract(ChatAuthenticationContract(context))
            ZohoGCUtil.setTokenHook(TokenHookImpl(context))
            ZohoGCUtil.setServiceType(ZohoGCUtil.ZDServiceType.ASAP)
            ZohoGC.getInstance(context).enableLog(ZohoDeskPortalSDK.Logger.isLogsEnabled())
            ZohoGCUtil.setReferer(ZohoDeskAPIImpl.getRefererHeader())
            ZohoGCUtil.setAsapHook(AsapHookImpl(context))
            // The chat launcher is handed to the common module only once
            if (LiveChatSettings.isLiveChatEnabled.not()) {
                DeskCommonUtil.getInstance().setGcInterface(StartChatInterfaceImpl())
                LiveChatSettings.isLiveChatEnabled = true
            }
        }

        @JvmStatic
        fun overrideFunctions(customFunctions: ZDCustomFunctionsBuilder) {
            LiveChatSettings.customFunctions = customFunctions
        }

        @JvmStatic
        fun setSessionVariable(context: Context, variableJSONArray: ArrayList<HashMap<String, Any>>) {
            ZohoGC.getInstance(context).setSessionVariables(variableJSONArray)
        }

        @JvmStatic
        fun updateSessionVariable(context: Context, variableJSONArray: ArrayList<HashMap<String, Any>>) {
            ZohoGC.getInstance(context).updateSessionVariables(variableJSONArray)
        }


        @JvmStatic
        fun show(appCompatActivity: Activity) {
            // Maps the portal theme to the chat theme: DARK to DARK, LIGHT to LIGHT, and any other
            // value to SYSTEM.
            val theme = when (DeskCommonUtil.getInstance().getAsapThemeType()) {
                ZDPThemeType.DARK -> ZDThemeType.DARK
                ZDPThemeType.LIGHT -> ZDThemeType.LIGHT
                else -> ZDThemeType.SYSTEM
            }
            ZohoGCUtil.setThemeType(theme)
            ZohoGCUtil.setThemeBuilder(
                LiveChatSettings.LiveChatThemeConverter.convertTheme(
                    DeskCommonUtil.getInstance().getDarkThemeBuilder()
                )
            )
            ZohoGCUtil.setThemeBuilder(
                LiveChatSettings.LiveChatThemeConverter.convertTheme(
                    DeskCommonUtil.getInstance().getLightThemeBuilder()
                )
            )
            // Without a prior `init`, the method only logs a message and opens nothing.
            if (isInited) {
                val portalId = ZohoDeskPrefUtil.getInstance(appCompatActivity.applicationContext)
                    .getAsapId()
                // Prefixing with an empty string turns the stored org id into a String for the
                // chat SDK's `show` call.
                val orgId =
                    "" + ZohoDeskPrefUtil.getInstance(appCompatActivity.applicationContext).getOrgId()
                val domainDetails =
                    ZohoDeskAPIImpl.getDomainFromResponse(appCompatActivity.applicationContext)
                // The Zia flag is re-read from preferences on every `show` call.
                ZohoGCUtil.setIsZiaEnabled(ZohoDeskPrefUtil.getInstance(appCompatActivity.applicationContext).isZiaBotEnabled())
                ZohoGC.getInstance(appCompatActivity).show(
                    appCompatActivity,
                    orgId, portalId, domainDetails
                )
            } else {
                ZohoDeskPortalSDK.Logger.checkAndLogMessage("ZDPortalLiveChat has to be Initiated")
            }
        }
    }
}
