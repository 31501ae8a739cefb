/*
 * Returns the error's integer code, or -1 for an empty body, a missing or null error object, or a
 * code that is missing, null or not an Int.
 */
package app.chat.network

import org.json.JSONObject

/** The error code of a chat server error body ({"error":{"code":...}}). */
object ErrorCodes {
    @JvmStatic
    fun parseErrorCode(value: String): Int {
        var code = -1
        val json = when {
            value.orEmpty().isNotEmpty() -> JSONObject(value)
            else -> null
        }
        if (json?.has("error") == true
                && json.isNull("error").not()
                && json[("error")] is JSONObject) {
            if ((json.getJSONObject("error")?.has("code")) == true
                    && json.getJSONObject("error")?.isNull("code")?.not() == true
                    && json.getJSONObject("error")?.get("code") is Int) {
                // For example, {"error":{"code":1017}} gives 1017, while the string "1017" fails
                // the Int check and leaves -1.
                code = json.getJSONObject("error")?.getInt("code")!!
            }
        }
        return code
    }
}
