package com.zoho.gc.livechat.pojo

import com.zoho.desk.conversation.pojo.ZDAttachment

/** The attachments an upload stored. */
class ZDGCFile {
    var attachmentList: List<ZDAttachment> = emptyList()
}
