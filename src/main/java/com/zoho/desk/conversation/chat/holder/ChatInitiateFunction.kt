package com.zoho.desk.conversation.chat.holder

import android.widget.Button
import com.zoho.gc.gc_base.ZDThemeUtil

/**
 * Callback taking a data map: kind 0 updates a submit button from the form's validity. (The
 * session-start kinds live in com.zoho.gc.livechat.asZia.ChatInitiateFunction.)
 */
class ChatInitiateFunction(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // The argument must be a HashMap with String keys or this throws.
        val map = p1 as HashMap<String, Any?>
        when (kind) {
            0 -> {
                // A missing key becomes the text "null", which parses as false. Only "true", in
                // any letter case, enables the button.
                val isValid = map["isValid"].toString().toBoolean()
                val button = receiver as Button
                button.isEnabled = isValid
                // Valid forms get the accent colour with on-primary text. Invalid forms get the
                // border colour with hint text.
                button.setBackgroundColor(
                    ZDThemeUtil.getColor(
                        if (isValid) ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
                        else ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER
                    )
                )
                button.setTextColor(
                    ZDThemeUtil.getColor(
                        if (isValid) ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
                        else ZDThemeUtil.ZDColorEnum.HINT
                    )
                )
            }
        }
    }
}
