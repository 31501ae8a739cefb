package com.zoho.desk.asap.kb.entities

/** A row of the KBAttachments table: an attachment of the article stored under attachKey. */
class KBAttachmentEntity {
    var rowId: Long = 0
    var attachKey: String? = null
    var id: String? = null
    var name: String? = null
    var size: String? = null
}
