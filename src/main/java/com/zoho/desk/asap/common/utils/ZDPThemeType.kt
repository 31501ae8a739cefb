package com.zoho.desk.asap.common.utils

import android.app.Activity

/** Which of the portal's themes is used; SYSTEM follows the device's night mode. */
enum class ZDPThemeType { LIGHT, DARK, SYSTEM }

/** Starts the guided-conversation chat (registered by the live-chat part). */
interface ZDPGCStartChatInterface {
    fun startChat(activity: Activity)
}
