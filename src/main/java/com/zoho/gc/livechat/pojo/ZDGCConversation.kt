package com.zoho.gc.livechat.pojo

import java.util.Hashtable

/** A page of a session's messages. */
class ZDGCConversation {
    var data: ArrayList<Hashtable<String, Any?>> = ArrayList()
}
