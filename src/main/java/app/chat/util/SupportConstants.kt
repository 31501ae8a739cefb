package app.chat.util

import json.JsonUtils
import java.util.Hashtable

/** The portal's side of the chat SDK: the id its device registration goes under, and that registration's body. */
object SupportConstants {

    /** The app's screen name (the path segment of the visitor endpoints), once the app's settings are there. */
    @JvmStatic
    val portalId: String?
        get() = StringUtils.getScreenName()

    /** The body of the device registration: this visitor on this app, with chat notifications on or off. */
    @JvmStatic
    fun registerSdkDevice(enabled: Boolean): String {
        val device = Hashtable<String, Any>()
        device["app_id"] = StringUtils.getAppId()
        device["visitor_id"] = StringUtils.getVisitorId()
        device["platform"] = StringUtils.getPlatform()
        device["enabled"] = enabled
        return JsonUtils.toJson(device)
    }
}
