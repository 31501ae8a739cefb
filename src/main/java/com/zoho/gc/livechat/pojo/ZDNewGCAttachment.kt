package com.zoho.gc.livechat.pojo

/** An uploaded attachment: its id and MIME type. */
class ZDNewGCAttachment {
    var id: String = ""
    var type: String = ""
}
