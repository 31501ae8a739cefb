/*
 * Chat launcher given to the common module, which opens chat through `ZDPortalLiveChat.show`.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.desk.asap.common.utils.ZDPGCStartChatInterface
import com.zoho.desk.asap.livechat.ZDPortalLiveChat

class StartChatInterfaceImpl : ZDPGCStartChatInterface {
    override fun startChat(activity: Activity) {
        ZDPortalLiveChat.show(activity)
    }

}
