/*
 * Holds one attachment's ids, its type, its position and its ASAPAttachment for the portal's
 * views. The property setters get JVM names so that the explicit setX functions below can exist
 * without a signature clash.
 */
package com.zoho.desk.asap.common.utils

import com.zoho.desk.asap.api.response.ASAPAttachment

class ZDPortalAttachmentData{
    /**
     * Without this rename, the generated setter would share the JVM signature of setAttachId
     * below.
     */
    @set:JvmName("attachIdValue")
    var attachId: String = ""
    @set:JvmName("attachId2Value")
    var attachId2: String? = ""
    var attachmentsData: String = ""
    @set:JvmName("typeValue")
    var type: Int=1
    var attachPos : Int = 0
    @set:JvmName("attachmentValue")
    var attachment : ASAPAttachment = ASAPAttachment()

    // Java-style setters, as the detail binders of the feature parts call them.
    fun setAttachId(id: String) {
        attachId = id
    }
    fun setAttachId2(id: String?) {
        attachId2 = id
    }
    fun setType(type: Int) {
        this.type = type
    }
    fun setAttachment(attachment: ASAPAttachment) {
        this.attachment = attachment
    }
}
