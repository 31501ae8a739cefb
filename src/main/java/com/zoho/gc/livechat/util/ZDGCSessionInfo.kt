package com.zoho.gc.livechat.util

/** What the server said of the chat session. */
enum class ZDGCSessionInfo {
    SESSION_EXPIRED
}
