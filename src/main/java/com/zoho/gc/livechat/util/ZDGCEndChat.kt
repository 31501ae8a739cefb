package com.zoho.gc.livechat.util

/** What follows the end of a conversation, as the bot's configuration says. */
enum class ZDGCEndChat {
    DEFAULT, END, DELETE, RESTART
}
