/*
 * Turns a raw message table into a Message. The table maps field names to loosely typed values,
 * and the Message carries a Chat, an Actor and, for LAYOUT messages, two parallel lists of Layout
 * and ChatLayout built from the same columns. Gson round-trips turn nested values into plain maps
 * and JSON strings, and org.json reads the meta array that marks selected options. On the clearing
 * path, clearData and resetChat go through clearChatData, which disconnects PEX, hands the SDK a
 * wrapped callback and then deletes the bot's folder and the attachments folder. The other members
 * are stateless helpers for hex identity strings, float parsing, locale codes and a hex digit
 * table.
 */
package app.chat2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.zoho.desk.conversation.ZDChatSDK
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.util.ClearDataCallbackWrapper
import com.zoho.gc.livechat.util.SessionListTypeToken
import com.zoho.messenger.api.PEXLibrary
import java.io.File
import java.util.HashMap
import java.util.Hashtable
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object ChatUtils {

    /* ---------------------------------------------------------------- */
    @JvmStatic
    fun parseMessage(
            msgTable: Hashtable<String, Any?>,
            sessionId: String,
            appId: String
    ): Message {
        // Fills fresh objects field by field: a key missing from msgTable leaves the Chat or Actor
        // default in place, while a key present with a null value is stored as the text "null",
        // since toString on null gives that.
        val message = Message()
        val chat = Chat()
        val actor = Actor()
        chat.appId = appId
        // One Gson instance serves all the round-trips below, which serialize a value to JSON and
        // read it back as a map or list whatever its original class.
        val gson = Gson()
        if (msgTable.containsKey("id")) chat.messageId = msgTable["id"].toString()
        if (msgTable.containsKey("displayMessage")) chat.message = msgTable["displayMessage"].toString()
        // Gson reads JSON numbers as Double, so index may arrive as Int, Long or Double; 12.0
        // becomes 12, and any other type leaves chat.index unchanged.
        if (msgTable.containsKey("index")) {
            (msgTable["index"] as Any).let {
                when {
                    it is Int -> chat.index = it.toString().toLong()
                    it is Double -> chat.index = it.toLong()
                    it is Long -> chat.index = it as Long
                }
            }
        }
        if (msgTable.containsKey("type")) chat.type = msgTable["type"].toString()
        if (msgTable.containsKey("createdTime"))
            chat.createdTime = msgTable["createdTime"].toString()
        if (msgTable.containsKey("direction")) chat.direction = msgTable["direction"].toString()
        if (msgTable.containsKey("status")) chat.status = msgTable["status"].toString()
        // meta is kept as text: a String is stored as is and anything else is serialized to JSON,
        // because the layout step parses it again with JSONArray.
        if (msgTable.containsKey("meta"))
            chat.meta =
                    if (msgTable["meta"] is String) msgTable["meta"].toString() else gson.toJson(
                            msgTable["meta"]
                    )
        if (msgTable.containsKey("actor")) {
            // Round-tripping through Gson turns whatever object holds the actor into a HashMap, so
            // its fields can be read by key.
            val actorObject =
                    gson.fromJson(gson.toJson(msgTable["actor"]), HashMap::class.java)
                            as HashMap<String, Any?>
            if (actorObject.containsKey("service"))
                actor.service = actorObject["service"].toString()
            if (actorObject.containsKey("name")) actor.name = actorObject["name"].toString()
            if (actorObject.containsKey("type")) actor.type = actorObject["type"].toString()
            if (actorObject.containsKey("id")) {
                // Unlike the other actor fields, id is cast rather than converted, so it must
                // already be a String; the same id is copied to chat.actorId.
                actor.id = actorObject["id"] as String
                chat.actorId = actor.id
            }
            if (actorObject.containsKey("photoUrl"))
                actor.photoUrl = actorObject["photoUrl"].toString()
        }

        // The session id comes from the caller, never from the table.
        chat.sessionId = sessionId

        // The type-specific payload sits under a key derived from type: the type is lowercased and
        // the letter after each underscore is uppercased, so QUICK_REPLY looks up quick_Reply and
        // LAYOUT looks up layout; the match is serialized into typeObject.
        if (msgTable.containsKey(chat.type.lowercase().replace("_[a-z]".toRegex()) { it.value.uppercase(Locale.ROOT) }))
            chat.typeObject =
                    gson.toJson(msgTable[chat.type.lowercase().replace("_[a-z]".toRegex()) { it.value.uppercase(Locale.ROOT) }])


        // Only LAYOUT messages get layouts and chatLayouts; for every other type those message
        // fields stay at their defaults.
        if (chat.type == "LAYOUT") {
            // The layout entry maps group keys to lists of rows; a missing entry yields two empty
            // lists through the elvis below.
            val layoutList = msgTable["layout"] as Map<String, Any?>?
            val layout =
                    layoutList?.let {
                        var value = ""
                        val layouts = ArrayList<Layout>()
                        val chatLayouts = ArrayList<ChatLayout>()
                        for (layoutItem in it.keys) {
                            // Each group is read as a list of row maps through the type that
                            // SessionListTypeToken supplies, which lets Gson keep the element
                            // type.
                            val type = SessionListTypeToken().getType()
                            val layoutObjectList: java.util.ArrayList<HashMap<String, Any?>> =
                                    gson.fromJson(gson.toJson(it[layoutItem]), type)
                            // The selected list and value are rebuilt for every group from the
                            // same meta, so each group sees the same selection.
                            val selectedValueList = ArrayList<String>()
                            value =
                                    if (chat.meta.isNotEmpty()) {
                                        // A non-empty meta must hold JSON array text; JSONArray
                                        // throws on anything else.
                                        val meta = JSONArray(chat.meta)

                                        // Scans meta for the first entry named GC_SELECTED and
                                        // returns its raw value text, and the labelled return ends
                                        // the scan at that match. If the text parses as an array,
                                        // the toString of each element goes into
                                        // selectedValueList: ["yes","no"] adds yes and no, while a
                                        // Gson number 2 is added as 2.0. Text that does not parse
                                        // is still returned, with no selections added, and no
                                        // match gives an empty string.
                                        run selectedInput@{
                                            (0 until meta.length()).forEach { value ->
                                                val metaItem = meta.getJSONObject(value)
                                                if (metaItem["name"] == "GC_SELECTED") {
                                                    val str = metaItem["value"].toString()
                                                    try {
                                                        val strArr =
                                                                gson.fromJson(
                                                                        str,
                                                                        java.util.ArrayList::class.java
                                                                )
                                                        for (strVal in strArr) {
                                                            selectedValueList.add(strVal.toString())
                                                        }
                                                        return@selectedInput str
                                                    } catch (e: Exception) {
                                                        return@selectedInput str
                                                    }
                                                }
                                            }
                                            ""
                                        }
                                    } else {
                                        ""
                                    }

                            // rowLength is the last index, so an empty row list gives the range
                            // 0..-1 and no rows are built.
                            val rowLength = layoutObjectList.size - 1
                            for (rowValue in 0..rowLength) {
                                val rowObjectOfLayout =
                                        layoutObjectList[rowValue] as HashMap<String, Any?>
                                // The row's arrangement text is copied onto every column Layout of
                                // that row.
                                val arrgement = rowObjectOfLayout["arrangement"].toString()
                                val layoutRow = rowObjectOfLayout["columns"] as ArrayList<*>
                                val lastColIndex = layoutRow.size - 1
                                for (index in 0..lastColIndex) {
                                    // Each column is round-tripped into a HashMap so its type, id
                                    // and payload can be read by key.
                                    val layoutRowValue =
                                            gson.fromJson(
                                                    gson.toJson(layoutRow[index]),
                                                    HashMap::class.java
                                            ) as
                                                    HashMap<String, Any?>
                                    val currentLayout = Layout()
                                    val chatLayout = ChatLayout()
                                    currentLayout.arrangement = arrgement
                                    // Ids are positional, "<id>_<row>_<column>", when the actor
                                    // service is DESK_ZIA_BOT or when both the column id and the
                                    // service are empty. Otherwise a CARD column gets
                                    // "<id>_<messageId>" and any other column keeps its raw id.
                                    // With service S, a CARD with id c1 in message m9 becomes
                                    // c1_m9; for DESK_ZIA_BOT the same column in row 0, column 2
                                    // becomes c1_0_2.
                                    currentLayout.id =
                                            if (!(actor.service == "DESK_ZIA_BOT" ||
                                                            (layoutRowValue["id"]
                                                                    .toString()
                                                                    .isEmpty() &&
                                                                    actor.service.isEmpty()))
                                            )
                                                    if (layoutRowValue["type"].toString() ==
                                                                    "CARD"
                                                    )
                                                    "${layoutRowValue["id"]}_${chat.messageId}"
                                                    else layoutRowValue["id"].toString()
                                            else "${layoutRowValue["id"]}_${rowValue}_$index"
                                    if (layoutRowValue.containsKey("type")) {
                                        // A URL column in the last place of its row becomes
                                        // URL_LAST, so in a row of two URL columns the second is
                                        // URL_LAST; all other types are copied.
                                        currentLayout.type =
                                                if (layoutRowValue["type"] ==
                                                                "URL" && index == lastColIndex
                                                )
                                                        "${layoutRowValue["type"]}_LAST"
                                                else layoutRowValue["type"].toString()
                                    }

                                    currentLayout.rowIndex = rowValue
                                    // The payload key is the lowercased raw type, so BUTTON reads
                                    // button and a URL_LAST column still reads url; with no such
                                    // key, content is not set.
                                    if (layoutRowValue.containsKey(
                                                    layoutRowValue["type"]
                                                            .toString()
                                                            .lowercase(Locale.ROOT)
                                            )
                                    )
                                            currentLayout.content =
                                                    gson.toJson(
                                                            layoutRowValue[
                                                                    layoutRowValue["type"]
                                                                            .toString()
                                                                            .lowercase(
                                                                                    Locale.ROOT
                                                                            )]
                                                    )
                                    // ChatLayout mirrors the Layout id and ties it to the message,
                                    // carrying the selection state for that message.
                                    chatLayout.id = currentLayout.id
                                    chatLayout.messageId = chat.messageId
                                    // Only INPUT columns receive the raw GC_SELECTED text as their
                                    // value.
                                    if (currentLayout.type == "INPUT") chatLayout.value = value
                                    // A column counts as selected when its content object has a
                                    // value field whose string is among the selected values parsed
                                    // from meta.
                                    chatLayout.isSelected =
                                            JSONObject(currentLayout.content).has("value") &&
                                                    selectedValueList.contains(
                                                            JSONObject(currentLayout.content)
                                                                    .getString("value")
                                                    )
                                    // Both lists grow in the same step, so the Layout and
                                    // ChatLayout at any index describe the same column.
                                    layouts.add(currentLayout)
                                    chatLayouts.add(chatLayout)
                                }
                            }
                        }
                        Pair(layouts, chatLayouts)
                    }
                            ?: Pair(ArrayList(), ArrayList())
            message.layouts = layout.first
            message.chatLayouts = layout.second
        }
        // Actor and chat are attached for every type; when no actor key was present, the Actor
        // keeps its defaults.
        message.actor = actor
        message.chat = chat
        return message
    }

    /* ---------------------------------------------------------------- */
    @JvmStatic
    fun clearLocalFiles(context: Context) {
        // Deletes each direct entry of the attachments folder under the app's files directory,
        // then the folder itself; any exception is caught and dropped, so the call never throws.
        try {
            val filePath = File(context.filesDir.absolutePath, ZDUtil.attachmentsFolder)
            // listFiles returns null when the folder is missing or unreadable, which skips the
            // loop.
            if (filePath.listFiles() != null) {
                for (file in filePath.listFiles()) {
                    file.delete()
                }
            }
            filePath.delete()
            Logger.checkAndLogMessage("Local Files Cleared")
        } catch (e: Exception) {
        }
    }

    /* ---------------------------------------------------------------- */
    @JvmStatic
    fun clearChatData(
            botId: String,
            context: Context,
            callback: ZDChatCallback.ZDClearDataCallback
    ) {
        // PEX is disconnected for the current user id before clearing, and only when that user is
        // still connected.
        if (PEXLibrary.isConnected(ZohoGC.userId)) {
            PEXLibrary.disconnect(ZohoGC.userId)
            Logger.checkAndLogMessage("PEX Disconnected")
        }
        // The SDK clear reports through ClearDataCallbackWrapper, which receives the bot id and
        // context along with the caller's callback; the file deletion below does not wait for that
        // report.
        ZDChatSDK.clearData(
                botId,
                context,
                ClearDataCallbackWrapper(botId, context, callback)
        )
        try {

            // The folder named after botId under the files directory is emptied of its direct
            // entries and removed, then the attachments folder goes through clearLocalFiles;
            // failures are caught and dropped.
            val filePath = File(context.filesDir.absolutePath, botId)
            if (filePath.listFiles() != null) {
                for (file in filePath.listFiles()) {
                    file.delete()
                }
            }
            filePath.delete()
            clearLocalFiles(context)
            Logger.checkAndLogMessage("Local Files Cleared")
        } catch (e: Exception) {
        }
    }

    /* ---------------------------------------------------------------- */
    @JvmStatic
    fun clearData(botId: String, context: Context, callback: ZDChatCallback.ZDClearDataCallback) {
        // Delegates unchanged; unlike resetChat, it does not move the callback onto the main
        // thread.
        clearChatData(botId, context,callback)
    }

    /* ---------------------------------------------------------------- */
    /**
     * Starts the chat of [botId] over (the restart menu): its stored data goes as with clearData,
     * and [callback] hears the outcome on the main thread, where the chat screen is rebuilt.
     */
    @JvmStatic
    fun resetChat(botId: String, context: Context, callback: ZDChatCallback.ZDClearDataCallback) {
        // The Handler is bound to the main looper whatever thread calls resetChat, so both
        // outcomes are posted there in the order the SDK reports them.
        val main = Handler(Looper.getMainLooper())
        clearChatData(botId, context, object : ZDChatCallback.ZDClearDataCallback {
            override fun onSuccess() {
                main.post { callback.onSuccess() }
            }

            override fun onFailed(exception: Exception) {
                main.post { callback.onFailed(exception) }
            }
        })
    }


    /**
     * Gives the identity hash code in lowercase hex without padding, so 255 becomes ff.
     * JobNode.toString uses it for the node and its job, so any overridden hashCode plays no part.
     */
    @JvmStatic
    fun identityHex(obj: Any?): String = Integer.toHexString(System.identityHashCode(obj))
    /**
     * Returns -1 for null or for text that Float parsing rejects: "2.5" gives 2.5, while "abc" and
     * null give -1.
     */
    @JvmStatic
    fun parseFloatSafe(s: String?): Float {
        return try {
            s?.toFloat() ?: -1f
        } catch (e: NumberFormatException) {
            -1f
        }
    }
    /* ---------------------------------------------------------------- */
    @JvmStatic
    fun toLocaleCode(lang: String?): String {
        // The map is rebuilt on every call; its keys are bare codes plus lowercase pairs joined by
        // hyphen or underscore, each mapped to a language_COUNTRY code such as pt to pt_PT.
        val  langMap = hashMapOf(
                "af" to "af_ZA",
                "ar" to "ar_EG",
                "bg" to "bg_BG",
                "bn" to "bn_IN",
                "ca" to "ca_ES",
                "cs" to "cs_CZ",
                "da" to "da_DK",
                "de" to "de_DE",
                "el" to "el_GR",
                "en" to "en_US",
                "en-gb" to "en_GB",
                "es" to "es_ES",
                "fa" to "fa_IR",
                "fi" to "fi_FI",
                "fr" to "fr_FR",
                "fr-ca" to "fr_CA",
                "gu" to "gu_IN",
                "he" to "he_IL",
                "hi" to "hi_IN",
                "hr" to "hr_HR",
                "hu" to "hu_HU",
                "id" to "id_ID",
                "it" to "it_IT",
                "ja" to "ja_JP",
                "ka" to "ka_GE",
                "kk" to "kk_KZ",
                "kn" to "kn_IN",
                "ko" to "ko_KR",
                "ml" to "ml_IN",
                "mr" to "mr_IN",
                "ms" to "ms_MY",
                "nb" to "nb_NO",
                "nl" to "nl_NL",
                "pl" to "pl_PL",
                "pt" to "pt_PT",
                "ro" to "ro_RO",
                "ru" to "ru_RU",
                "sk" to "sk_SK",
                "sl" to "sl_SI",
                "sv" to "sv_SE",
                "ta" to "ta_IN",
                "te" to "te_IN",
                "th" to "th_TH",
                "tr" to "tr_TR",
                "uk" to "uk_UA",
                "ur" to "ur_PK",
                "vi" to "vi_VN",
                "zh" to "zh_CN",
                "zh-tw" to "zh_TW",
                "af-za" to "af_ZA",
                "ar-eg" to "ar_EG",
                "bg-bg" to "bg_BG",
                "bn-in" to "bn_IN",
                "ca-es" to "ca_ES",
                "cs-cz" to "cs_CZ",
                "da-dk" to "da_DK",
                "de-de" to "de_DE",
                "el-gr" to "el_GR",
                "en-us" to "en_US",
                "es-es" to "es_ES",
                "fa-ir" to "fa_IR",
                "fi-fi" to "fi_FI",
                "fr-fr" to "fr_FR",
                "gu-in" to "gu_IN",
                "he-il" to "he_IL",
                "hi-in" to "hi_IN",
                "hr-hr" to "hr_HR",
                "hu-hu" to "hu_HU",
                "id-id" to "id_ID",
                "it-it" to "it_IT",
                "ja-jp" to "ja_JP",
                "ka-ge" to "ka_GE",
                "kk-kz" to "kk_KZ",
                "kn-in" to "kn_IN",
                "ko-kr" to "ko_KR",
                "ml-in" to "ml_IN",
                "mr-in" to "mr_IN",
                "ms-my" to "ms_MY",
                "nb-no" to "nb_NO",
                "nl-nl" to "nl_NL",
                "pl-pl" to "pl_PL",
                "pt-pt" to "pt_PT",
                "ro-ro" to "ro_RO",
                "ru-ru" to "ru_RU",
                "sk-sk" to "sk_SK",
                "sl-si" to "sl_SI",
                "sv-se" to "sv_SE",
                "ta-in" to "ta_IN",
                "te-in" to "te_IN",
                "th-th" to "th_TH",
                "tr-tr" to "tr_TR",
                "uk-ua" to "uk_UA",
                "ur-pk" to "ur_PK",
                "vi-vn" to "vi_VN",
                "zh-cn" to "zh_CN",
                "af_za" to "af_ZA",
                "ar_eg" to "ar_EG",
                "bg_bg" to "bg_BG",
                "bn_in" to "bn_IN",
                "ca_es" to "ca_ES",
                "cs_cz" to "cs_CZ",
                "da_dk" to "da_DK",
                "de_de" to "de_DE",
                "el_gr" to "el_GR",
                "en_us" to "en_US",
                "es_es" to "es_ES",
                "fa_ir" to "fa_IR",
                "fi_fi" to "fi_FI",
                "fr_fr" to "fr_FR",
                "gu_in" to "gu_IN",
                "he_il" to "he_IL",
                "hi_in" to "hi_IN",
                "hr_hr" to "hr_HR",
                "hu_hu" to "hu_HU",
                "id_id" to "id_ID",
                "it_it" to "it_IT",
                "ja_jp" to "ja_JP",
                "ka_ge" to "ka_GE",
                "kk_kz" to "kk_KZ",
                "kn_in" to "kn_IN",
                "ko_kr" to "ko_KR",
                "ml_in" to "ml_IN",
                "mr_in" to "mr_IN",
                "ms_my" to "ms_MY",
                "nb_no" to "nb_NO",
                "nl_nl" to "nl_NL",
                "pl_pl" to "pl_PL",
                "pt_pt" to "pt_PT",
                "ro_ro" to "ro_RO",
                "ru_ru" to "ru_RU",
                "sk_sk" to "sk_SK",
                "sl_si" to "sl_SI",
                "sv_se" to "sv_SE",
                "ta_in" to "ta_IN",
                "te_in" to "te_IN",
                "th_th" to "th_TH",
                "tr_tr" to "tr_TR",
                "uk_ua" to "uk_UA",
                "ur_pk" to "ur_PK",
                "vi_vn" to "vi_VN",
                "zh_cn" to "zh_CN"
        )

        // Lookup is exact and case-sensitive: fr-ca gives fr_CA, while FR-CA, an unknown code or
        // null falls back to the en_us key and so returns en_US. The !! cannot fail, since the
        // chosen key is always present.
        return langMap[if (lang == null || !langMap.containsKey(lang)) "en_us" else lang]!!
    }

    @JvmField
    val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
}
