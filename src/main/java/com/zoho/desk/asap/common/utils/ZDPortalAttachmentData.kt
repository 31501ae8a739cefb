package com.zoho.desk.asap.common.utils

import com.zoho.desk.asap.api.response.ASAPAttachment

/**
 * A mutable holder in which every field has a default value.
 */
class ZDPortalAttachmentData{
    var attachId: String = ""
    var attachId2: String? = ""
    var attachmentsData: String = ""
    var type: Int=1
    var attachPos : Int = 0
    var attachment : ASAPAttachment = ASAPAttachment()
}
