package com.zoho.gc.livechat.pojo

import java.util.Hashtable

/** The messages a chat or skip request gives back. */
class ZDGCChat {
    var data: ArrayList<Hashtable<String, Any?>> = ArrayList()
}
