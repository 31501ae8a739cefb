package com.zoho.gc.livechat.pojo

/** A bot's or flow's embed configuration: its name, its chat server and what ends a conversation. */
class ZDGCInfo {
    var name: String = ""
    var serverUrl: String = ""
    var properties: Properties = Properties()

    class Properties {
        var actions: List<Action> = emptyList()
    }

    /** "endConversation", "deleteConversation" or "restartConversation". */
    class Action {
        var action: String = ""
    }
}
