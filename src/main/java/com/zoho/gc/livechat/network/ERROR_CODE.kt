package com.zoho.gc.livechat.network

/** Error codes of the chat server's error body. */
enum class ERROR_CODE {
    INVALID_DATA
}
