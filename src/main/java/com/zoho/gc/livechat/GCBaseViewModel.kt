/*
 * Holds the live-chat screen state and the upload bookkeeping shared by the concrete chat view
 * models. It publishes session, history and message data through LiveData, reads and writes local
 * storage on the IO dispatcher, and exposes static helpers for input-length checks, address-row
 * filtering, outgoing-message maps and auth headers. Uploads are started by the subclass through
 * startFileUpload and tracked in activeJobs by message id. Progress and error events go out
 * through the subclass's dispatchEvent only while that id is still tracked, so cancelJob also
 * stops those events. setCurrentSessionId should run before getHistory, because getHistory reads
 * currentSessionId.
 */
package com.zoho.gc.livechat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatInterface
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.database.ZDGCDatabaseTag
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo

import java.io.File
import java.util.Date
import java.util.Hashtable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import repository.ChatRepository

import retrofit2.Call

/**
 * localDataSource must actually be a ChatRepository when updateSession runs, because that method
 * casts it and would otherwise throw ClassCastException.
 */
abstract class GCBaseViewModel(
    val chatLocalDataSource: ZDChatInterface,
    var localDataSource: ZDGCDatabaseTag,
    val newChatDataStore: NewChatDataStoreInterface
) : ViewModel() {

    companion object {
        // Returns the length-validation label when the input exceeds the limit of its type, otherwise an empty string.
        fun getValidationMessage(inputType: String, message: String): String {
            // Limits are 254 for EMAIL, 1000 for TEXT, 3000 for URL and 200 for any other type,
            // and a length equal to the limit passes. For example, 250 characters pass as EMAIL
            // but fail for an unknown type, which gets the text label. An in-range branch yields
            // null, and the elvis operator turns that into "".
            return when (inputType) {
                "EMAIL" -> {if (message.length > 254) ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_LENGTH_VALIDATION) else null}
                "TEXT" -> {if (message.length > 1000) ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_LENGTH_VALIDATION) else null}
                "URL" -> {if (message.length > 3000) ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_LENGTH_VALIDATION) else null}
                else -> {if (message.length > 200) ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_LENGTH_VALIDATION) else null}
            } ?: ""
        }


        // Builds a single row holding only the columns whose ids are in the given list.
        fun buildFilteredRows(message: Message, personalAddressFormat: ArrayList<String>): JSONObject {
            val chat = message.chat
            val typeObject = JSONObject(chat.typeObject)
            // Throws JSONException when the chat's typeObject has no "rows" array.
            val rows = typeObject.getJSONArray("rows")

            val addressFormat = JSONObject()
            val rowsArray = JSONArray()
            val columnsArray = JSONArray()
            val columnObject = JSONObject().apply {
                put("columns", columnsArray)
            }
            // columnObject is put into the output before it is filled, because org.json keeps the
            // reference, so the columns added below still appear in the result.
            rowsArray.put(0, columnObject)
            addressFormat.put("rows", rowsArray)

            for (i in 0 until rows.length()) {
                val columns = rows.getJSONObject(i).getJSONArray("columns")
                val arrangement = rows.getJSONObject(i).getString("arrangement")

                for (j in 0 until columns.length()) {
                    val column = columns.getJSONObject(j)
                    val addressField = column.getString("id")
                    if (personalAddressFormat.contains(addressField)) {
                        // The arrangement is overwritten on each match, so the last source row
                        // with a matching column decides it. With no matches the result has empty
                        // columns and no arrangement key.
                        columnObject.put("arrangement", arrangement)
                        // Columns are appended in source order, and a matching id that appears
                        // twice is kept twice.
                        columnsArray.put(columnsArray.length(), column)
                    }
                }
            }

            return addressFormat
        }

        /**
         * Builds the map for a new message that follows lastMessageEntity, copying its createdTime
         * and advancing its index and id by one.
         */
        fun buildMessageParams(
            lastMessageEntity: Message,
            type: String,
            typeObjectString: String,
            direction: String?
        ): Hashtable<String, Any?> {
            val gson = Gson()

            val mMap = Hashtable<String, Any?>()

            mMap["status"] = "SUBMITTED"
            mMap["displayMessage"] = ""

            val previousIndex = lastMessageEntity.chat.index
            if (previousIndex != null) {
                // When the previous index is null, the map gets no "index" key at all.
                mMap["index"] = previousIndex + 1
            }

            mMap["type"] = type

            val actorMap = HashMap<String, Any?>()
            actorMap["photoUrl"] = lastMessageEntity.actor?.photoUrl ?: ""

            // An "in" direction forces the END_USER/IM_TALK actor. Any other direction copies the
            // previous actor's values, using "" when they are missing.
            actorMap["service"] = if (direction == "in") "IM_TALK" else lastMessageEntity.actor?.service ?: ""
            actorMap["name"] = lastMessageEntity.actor?.name ?: ""
            // The id gets a "_" prefix, so "123" becomes "_123" and a missing id becomes "_".
            actorMap["id"] = "_".plus(lastMessageEntity.actor?.id ?: "")

            actorMap["type"] = if (direction == "in") "END_USER" else lastMessageEntity.actor?.type ?: ""
            mMap["actor"] = actorMap

            mMap["createdTime"] = lastMessageEntity.chat.createdTime

            // The key is the lowercased type, so "FORM" is stored as "form", with the parsed
            // typeObjectString as its value.
            mMap[type.lowercase()] = gson.fromJson(typeObjectString, Map::class.java)
            mMap["direction"] = direction

            // messageId must parse as a Long, or this throws NumberFormatException. For example,
            // "41" gives "42".
            val previousLastMessage = (lastMessageEntity.chat.messageId.toLong() + 1).toString()
            mMap["id"] = previousLastMessage
            return mMap
        }

        @JvmStatic
        fun fetchAuthHeaders(callback: (headers: HashMap<String, Any>) -> Unit) {
            // Each hook outcome calls the callback exactly once. A token produces the header
            // "Zoho-oauthtoken <token>", and failure or guest mode produce an empty map.
            ZohoGCUtil.getTokenHook().invoke(object : ZDChatCallback.ZDTokenHook {
                override fun onTokenReceived(token: String) {
                    val headerMap: HashMap<String, Any> = HashMap<String, Any>().apply {
                        put("Authorization", "Zoho-oauthtoken $token")
                    }
                    callback(headerMap)
                }

                override fun onFailed(exception: Exception) {
                    // The request still goes ahead, without an Authorization header.
                    callback(HashMap())
                }

                override fun goAsGuest() {
                    callback(HashMap())
                }
            })
        }
    }

    val sessionIdLiveData: MutableLiveData<String> = MutableLiveData()
    val sessionInfoLiveData: MutableLiveData<ZDGCSessionInfo> = MutableLiveData()
    val historyLiveData: MutableLiveData<ArrayList<Message>> = MutableLiveData()
    val messageLiveData: MutableLiveData<Message?> = MutableLiveData(Message())
    val messageListLiveData: MutableLiveData<ArrayList<Message>?> = MutableLiveData(ArrayList())
    /**
     * Maps a message id to its in-flight upload call. Presence in this map also gates whether
     * progress and error events are dispatched.
     */
    val activeJobs = hashMapOf<String, Call<*>>()

    var currentSessionId: String = ""
        private set

    /**
     * A call that is already cancelled stays in the map. Removing the entry before cancel() means
     * any error fired by the cancellation finds no key and dispatches nothing.
     */
    fun cancelJob(messageId: String) {
        if (activeJobs.containsKey(messageId)) {
            val call = activeJobs[messageId]
            if (call != null && !call.isCanceled) {
                activeJobs.remove(messageId)
                call.cancel()
            }
        }
    }

    fun getHistory(appId: String) {
        viewModelScope.launch(Dispatchers.IO) {

            // currentSessionId is read when this coroutine runs, not when getHistory is called.
            val history = newChatDataStore.getMessageList(currentSessionId, appId)
            // LiveData.value may only be set on the main thread, hence the switch to Main.
            viewModelScope.launch(Dispatchers.Main) {
                historyLiveData.value = ArrayList(history)
            }
        }
    }

    fun updateSession(entity: ZDGCSessionEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            (localDataSource as ChatRepository).sessionDao.insert(entity)
        }
    }

    fun findMessage(messageId: String, block: (Message) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // block runs on the IO dispatcher, and it is not called when no message matches.
            newChatDataStore.findMessage(messageId)?.let {
                block(it)
            }
        }
    }

    /**
     * Holds the time slot granted to the last caller, which can lie in the future.
     */
    var lastThrottleTime: Long = 0L

    // Keeps successive calls at least 700 ms apart and returns how long the caller has to wait.
    fun getThrottleDelay(): Long {
        val currentTime = Date().time
        // Example: the last slot is 1000 and a call comes at 1300, so the delay is 400 and the
        // slot becomes 1700. A call at 1400 then waits 1000 for a slot at 2400.
        val delayMillis = if (currentTime - lastThrottleTime < 700L) {
            lastThrottleTime + 700L - currentTime
        } else {
            0
        }
        lastThrottleTime = currentTime + delayMillis
        return delayMillis
    }

    fun uploadFile2(file: File, message: Message, headerMap: HashMap<String, Any>) {
        // A missing file is ignored silently, and no event is sent.
        if (file.exists()) {
            val job = startFileUpload(
                file,
                message,
                object : FileUploadProgressListener {
                    override fun onProgress(progress: Int) {
                        if (activeJobs.containsKey(message.chat.messageId)) {
                            val params = hashMapOf<String, Any>(
                                "progress" to progress,
                                "path" to file.absolutePath
                            )
                            // Progress events use currentSessionId, while errors below use the
                            // message's own sessionId.
                            dispatchEvent(
                                currentSessionId, message.chat.messageId, "onFileUpload", params
                            )
                        }
                    }
                }, headerMap, object : FileUploadCallback {
                    override fun onError(e: Exception) {
                        if (activeJobs.containsKey(message.chat.messageId)) {
                            val params = hashMapOf<String, Any>(
                                "errorMessage" to ZDResourceUtil.renderLabel(
                                    ZDResourceUtil.ZDResourceName.SOMETHING_WENT_WRONG
                                )
                            )
                            dispatchEvent(
                                message.chat.sessionId,
                                message.chat.messageId,
                                "onError",
                                params
                            )
                        }
                    }
                }
            )
            // The call is registered only after startFileUpload returns, so events fired before
            // that find no key and are dropped. A null call is never tracked, so it produces no
            // events.
            job?.let {
                activeJobs[message.chat.messageId] = it
            }
        }
    }

    fun setCurrentSessionId(sessionId: String) {
        currentSessionId = sessionId
        // setValue must run on the main thread, so this method has to be called from there.
        sessionIdLiveData.value = sessionId
    }

    /**
     * The subclass starts the upload and returns its Call so it can be tracked and cancelled, or
     * returns null when nothing is started.
     */
    abstract fun startFileUpload(
        file: File,
        messageEntity: Message,
        uploadProgressListener: FileUploadProgressListener,
        headerMap: HashMap<String, Any>,
        errorCallback: FileUploadCallback
    ): Call<*>?

    abstract fun dispatchEvent(
        currentSessionId: String,
        messageId: String,
        event: String,
        params: HashMap<String, Any>
    )

    /**
     * Receives upload progress values, which uploadFile2 forwards as "onFileUpload" events.
     */
    interface FileUploadProgressListener {
        fun onProgress(progress: Int)
    }

    interface FileUploadCallback : ErrorCallback
}
