/*
 * Turns a CARD layout's JSON content into its "text" field; every other layout type yields an
 * empty string.
 */
package com.zoho.desk.conversation.detail

import com.zoho.desk.conversation.pojo.Layout
import org.json.JSONObject

internal val CardTextExtractor = { layout: Layout ->
    var text = ""
    when (layout.type) {
        "CARD" -> {
            val jsonObject = JSONObject(layout.content)
            text = jsonObject.getString("text")
        }
    }
    text
}
