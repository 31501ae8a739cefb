package com.zoho.desk.conversation.database

/**
 * One row of the ZDLabelEntity table: a label key from the server and its text.
 */
class ZDLabelEntity {
    var key: String? = null
    var value: String? = null
}
