package com.zoho.gc.livechat.pojo

import com.zoho.desk.conversation.pojo.ZDAttachment

/** An upload's answer: the attachment it stored (its id and MIME type are read). */
class ZDNewGCAttachment {
    var attachment: ZDAttachment = ZDAttachment()
}
