package com.zoho.gc.livechat.pojo

import com.google.gson.JsonObject
import java.util.Hashtable

/** A started chat session: its ids, its user ("type", "wmsId") and its first messages. */
class ZDGCSession {
    var id: String = ""
    var sessionId: String = ""
    var appId: String = ""
    var scopeId: String = ""
    var user: JsonObject? = null
    var data: ArrayList<Hashtable<String, Any?>>? = null
}
