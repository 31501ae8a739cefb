package com.zoho.gc.livechat.util

import com.zoho.desk.conversation.pojo.Message

/** The largest file, in bytes, that a message's file input takes (20 MB). */
val Message.sizeValidationFile: Long
    get() = 20L * 1000 * 1000
