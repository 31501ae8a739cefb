/*
 * Drives one chat conversation for a view model. UI events on a stored message become local store
 * updates and network sends. dispatchEvent loads the message by id from newChatDataStore, changes
 * its chat or its layout entries and writes them back. Submissions build a new "in" message,
 * insert it locally, fetch auth headers and hand it to sendChat2. sendChat2 posts the body with
 * botId or flowId, orgId and the current session id. On success it stores each returned message
 * after a throttle delay and publishes the list to historyLiveData. On failure it either marks the
 * session expired or routes an "onError" event back through dispatchEvent.
 */
package com.zoho.gc.livechat.asZia

import app.chat2.ChatUtils
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.GCBaseViewModel.FileUploadCallback
import com.zoho.gc.livechat.GCBaseViewModel.FileUploadProgressListener
import com.zoho.gc.livechat.asZia.network.ZiaNetworkHolder
import com.zoho.gc.livechat.asZia.network.ZiaNetworkTag
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import kotlinx.coroutines.CoroutineScope
import repository.ChatRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

/**
 * The constructor's id is sent as botId when isBot is true and as flowId otherwise, and integOrgId
 * is sent as orgId on every chat send.
 */
class ZiaChatViewModel(
    val id: String,
    val isBot: Boolean,
    val integOrgId: String,
    localDataSource: ChatRepository,
    chatZDChatLocalDataSource: ZDChatInterface,
    newChatDataStore: NewChatDataStoreInterface,
    remoteDataHandler: ZiaNetworkHolder
) : GCBaseViewModel(chatZDChatLocalDataSource, localDataSource, newChatDataStore) {

    /**
     * Kept as ZiaNetworkTag, but sendChat2 casts it back to ZiaNetworkHolder. The cast holds
     * because this val is only ever set from the constructor's ZiaNetworkHolder argument.
     */
    val remoteDataHandler: ZiaNetworkTag = remoteDataHandler

    init {
        // Assigned before the launch below, which is handed this view model.
        this.localDataSource = localDataSource
        // Runs on the IO dispatcher, so the init work happens off the main thread and alongside
        // the resource request that follows.
        viewModelScope.launch(Dispatchers.IO, block = InitChatSuspendLambda(this, null) as suspend CoroutineScope.() -> Unit)
        // Label resources are requested once per view model, always in "en_us";
        // ResourcesCallback handles the result.
        val resourceCallback = ResourcesCallback(this)
        // The resource request sends an empty header map, while chat sends get their headers from
        // fetchAuthHeaders.
        val headers = HashMap<String, Any>()
        val params = HashMap<String, Any>()
        params["language"] = "en_us"
        params["type"] = "labels"
        remoteDataHandler.networkInterface.getResources(params, headers).enqueue(resourceCallback)
    }


    /**
     * All work runs in one IO coroutine on viewModelScope, and an action with no matching branch
     * does nothing. Branches that launch on a new CoroutineScope(Dispatchers.IO) are not tied to
     * viewModelScope, so those writes still run if the view model is cleared.
     */
    override fun dispatchEvent(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // An unknown messageId ends the event silently.
            val message = newChatDataStore.findMessage(messageId) ?: return@launch
            val chat = message.chat
            val layouts = message.layouts
            // The branches pair layouts and chatLayouts by index, reading the type from
            // layouts[index] and writing to layoutsHashMap[index]. Both lists are therefore
            // expected to hold the same layouts in the same order.
            val layoutsHashMap = message.chatLayouts
            when (action) {
                "resend" -> {
                    // A skipped message is not sent again. It is redispatched as onMessageSkipped
                    // instead.
                    if (ZDSkipUtil.isSkipped(message)) {
                        dispatchEvent(sessionId, messageId, "onMessageSkipped", requestData)
                    } else {

                        // The resend payload depends on the chat type, and any other type sends
                        // nothing. typeObject must be valid JSON, or JSONObject throws inside this
                        // coroutine. A missing key also means nothing is sent.
                        when (message.chat.type) {
                            "ATTACHMENT" -> {
                                val temp = HashMap<String, Any>()
                                val attachmentObject = JSONObject(message.chat.typeObject)
                                if (attachmentObject.has("attachmentId")) {
                                    val attachmentId = attachmentObject.getString("attachmentId")
                                    temp["message"] = attachmentId
                                    sendAttachmentAction(message, temp)
                                }
                            }

                            "LAYOUT" -> {
                                val temp = HashMap<String, Any>()
                                val elementValue = ArrayList<String>()
                                for (layout in layouts) {
                                    // Every layout id is collected, not only the selected ones.
                                    // For example, layouts A and B resend selectedElementIds [A,
                                    // B].
                                    elementValue.add(layout.id)
                                }
                                if (elementValue.isNotEmpty()) {
                                    temp["selectedElementIds"] = elementValue
                                    sendLayoutAction(message, temp)
                                }
                            }

                            "TEXT" -> {
                                val temp = HashMap<String, Any>()
                                val textObject = JSONObject(message.chat.typeObject)
                                if (textObject.has("message")){
                                    val chatText = textObject.getString("message")
                                    temp["message"] = chatText
                                    sendTextAction(message, temp)
                                }
                            }
                        }
                    }
                }

                "noError" -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        // Clearing status and message removes the error state that "onError" set
                        // on this chat.
                        chat.status = ""
                        chat.message = ""
                        newChatDataStore.updateChat(chat)
                    }
                }

                "onError" -> {
                    // A missing errorMessage becomes the text "null", because toString is called
                    // on a null value.
                    val errorMsg = requestData["errorMessage"].toString()
                    CoroutineScope(Dispatchers.IO).launch {
                        chat.status = "ERROR"
                        chat.message = errorMsg
                        newChatDataStore.updateChat(chat)
                    }
                }

                "deleteMessage" -> {
                    // A skipped message stays in the store with its meta and status cleared. Any
                    // other message is deleted.
                    if (ZDSkipUtil.isSkipped(message)) {
                        CoroutineScope(Dispatchers.IO).launch {
                            chat.meta = ""
                            chat.status = ""
                            newChatDataStore.updateChat(chat)
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            newChatDataStore.deleteChat(chat)
                        }
                    }
                }

                "rateArticle" -> {
                    with(requestData["rating"].toString()) {
                        // Only the rating "down" gives reaction 0. Any other rating, including a
                        // missing one, gives 1. For example, "up" stores meta
                        // [{"name":"REACTION","value":"1"}].
                        val reaction = if (this == "down") 0 else 1
                        CoroutineScope(Dispatchers.IO).launch {
                            chat.meta =
                                "[{\"name\":\"REACTION\",\"value\":\"$reaction\"}]"
                            newChatDataStore.updateChat(chat)
                        }
                    }
                }

                "onFileDeleted" -> {
                    // Every layout entry is cleared and deselected, not just the INPUT one.
                    layouts.forEachIndexed { index, _ ->
                        layoutsHashMap[index].value = ""
                        layoutsHashMap[index].isSelected = false
                    }
                    newChatDataStore.updateChatLayout(layoutsHashMap)
                }

                "onFileCanceled" -> {
                    // The upload job for this message is cancelled before its layout values are
                    // cleared.
                    cancelJob(chat.messageId)
                    layouts.forEachIndexed { index, _ ->
                        layoutsHashMap[index].value = ""
                        layoutsHashMap[index].isSelected = false
                    }
                    newChatDataStore.updateChatLayout(layoutsHashMap)
                }

                "onFileUpload" -> {
                    layouts.forEachIndexed { index, layout ->
                        if (layout.type == "INPUT") {
                            // The whole requestData is stored as Gson JSON in the INPUT entry. The
                            // attachment branch of submitChoice later reads attachmentId, type and
                            // path back out of it.
                            layoutsHashMap[index].value = Gson().toJson(requestData)
                            layoutsHashMap[index].isSelected = true
                        }
                    }
                    newChatDataStore.updateChatLayout(layoutsHashMap)
                }

                "onButtonSelection" -> {
                    // The new state is the inverse of the reported one, so each tap toggles. A
                    // missing isSelected reads as "null".toBoolean() = false and selects the
                    // button.
                    val select = !requestData["isSelected"].toString().toBoolean()
                    val buttonId = requestData["buttonId"].toString()
                    layouts.forEachIndexed { index, layout ->
                        when (layout.type) {
                            "URL_BUTTON", "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> {
                                val content = JSONObject(layout.content)
                                // Every button here must have an "action" in its content, or
                                // getString throws. With SELECT, only the tapped button changes,
                                // so SELECT buttons A and B can both end up selected after tapping
                                // each once.
                                if (content.getString("action") == "REPLY") {
                                    // A reply button deselects every other button
                                    layoutsHashMap[index].isSelected =
                                        layoutsHashMap[index].id == buttonId && select
                                } else if (content.getString("action") == "SELECT" &&
                                    layoutsHashMap[index].id == buttonId
                                ) {
                                    layoutsHashMap[index].isSelected = select
                                }
                            }
                        }
                    }
                    newChatDataStore.updateChatLayout(layoutsHashMap)
                }

                "submitChoice" -> {
                    // The layouts decide whether a choice, a text input or an attachment is submitted
                    var inputLayoutId = ""
                    var inputType = ""
                    var submitType = ""
                    // Later layouts overwrite submitType, so the last matching layout decides. A
                    // message with only a Skip button leaves submitType empty, and nothing is
                    // submitted.
                    for (layout in message.layouts) {
                        when (layout.type) {
                            "URL_BUTTON", "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> {
                                if (layout.id != "Skip") {
                                    submitType = "choice"
                                }
                            }

                            "INPUT" -> {
                                inputLayoutId = layout.id
                                inputType = JSONObject(layout.content).getString("type")
                                // A FILE input submits an attachment, and any other input type
                                // submits its text.
                                submitType = if (inputType == "FILE") "attachment" else "input"
                            }
                        }
                    }
                    when (submitType) {
                        "input" -> {
                            val inputLayout = layoutsHashMap.firstOrNull { it.id == inputLayoutId }
                            // The stored value of the input layout is validated against its type.
                            // If no entry has that id, the empty string is validated instead.
                            if (ZDUtil.inputValidation(inputLayout?.value ?: "", inputType)) {
                                val temp = HashMap<String, Any>()
                                var inputText = ""
                                // The loop finds the same input entry again, so the value sent to
                                // the server and the text shown locally are the same string.
                                for (chatLayout in layoutsHashMap) {
                                    if (chatLayout.id == inputLayoutId) {
                                        temp["message"] = chatLayout.value
                                        inputText = chatLayout.value
                                        break
                                    }
                                }
                                // A local "in" TEXT message is built for the entered text, so the
                                // user's answer appears before the server replies.
                                val textMsg = ChatUtils.parseMessage(
                                    buildMessageParams(
                                        message,
                                        "TEXT",
                                        JSONObject().put("message", inputText).toString(),
                                        "in"
                                    ),
                                    sessionId,
                                    id
                                )
                                CoroutineScope(Dispatchers.IO).launch {
                                    // The local copy is inserted before sending. When the send
                                    // succeeds, sendChat2 replaces it by this message id with the
                                    // server's "in" copy.
                                    newChatDataStore.insertMessage(textMsg)
                                    fetchAuthHeaders { headerMap ->
                                        sendChat2(textMsg.chat, temp, headerMap)
                                    }
                                }
                            } else {
                                // An invalid input marks the original message with the validation
                                // text through "onError". Editing the input later clears that
                                // state through "noError".
                                val errorText = ZDUtil.validationErrorMessage(inputLayout?.value ?: "", inputType)
                                dispatchEvent(
                                    sessionId,
                                    chat.messageId,
                                    "onError",
                                    hashMapOf<String, Any>("errorMessage" to errorText)
                                )
                            }
                        }

                        "choice" -> {
                            val temp = HashMap<String, Any>()
                            val selectedIds = ArrayList<String>()
                            // Every selected entry counts, including a selected Skip button. An
                            // empty selection sends nothing.
                            for (chatLayout in layoutsHashMap) {
                                if (chatLayout.isSelected) {
                                    selectedIds.add(chatLayout.id)
                                }
                            }
                            if (selectedIds.isNotEmpty()) {
                                temp["selectedElementIds"] = selectedIds
                                // buildFilteredRows works from the selected ids, and its string
                                // form becomes the typeObject of the new message, which keeps the
                                // original chat type.
                                val submittedTypedObject = buildFilteredRows(message, selectedIds)
                                val type = message.chat.type
                                val choiceMsg = ChatUtils.parseMessage(
                                    buildMessageParams(message, type, submittedTypedObject.toString(), "in"),
                                    sessionId,
                                    id
                                )
                                CoroutineScope(Dispatchers.IO).launch {
                                    newChatDataStore.insertMessage(choiceMsg)
                                    fetchAuthHeaders { headerMap ->
                                        sendChat2(choiceMsg.chat, temp, headerMap)
                                    }
                                }
                            }
                        }

                        "attachment" -> {
                            val temp = HashMap<String, Any>()
                            val attachmentIds = ArrayList<String>()
                            var typeObject = JSONObject()
                            // Each selected entry's value is parsed back into a map. All
                            // attachment ids are collected in order, but typeObject keeps only the
                            // last selected entry, and only the first id is sent.
                            layoutsHashMap.forEachIndexed { index, chatLayout ->
                                if (chatLayout.isSelected) {
                                    val attachmentMap = Gson().fromJson(
                                        chatLayout.value,
                                        HashMap::class.java
                                    ) as HashMap<String, Any?>
                                    if (attachmentMap.containsKey("attachmentId")) {
                                        attachmentIds.add(attachmentMap["attachmentId"].toString())
                                    }
                                    JSONObject(layouts[index].content)
                                    // The name field is the last path segment of path. For
                                    // example, a path "/files/photo.jpg" gives the name
                                    // "photo.jpg", and url is the full path.
                                    typeObject = JSONObject(
                                        "{\"type\":\"${attachmentMap["type"]}\",\"url\":\"${attachmentMap["path"]}\",\"name\":\"" +
                                            File(attachmentMap["path"].toString()).name +
                                            "\",\"attachmentId\":\"${attachmentMap["attachmentId"]}\"}"
                                    )
                                }
                            }
                            if (attachmentIds.isNotEmpty()) {
                                temp["message"] = attachmentIds.first()
                                val attachmentMsg = ChatUtils.parseMessage(
                                    buildMessageParams(message, "ATTACHMENT", typeObject.toString(), "in"),
                                    sessionId,
                                    id
                                )
                                CoroutineScope(Dispatchers.IO).launch {
                                    newChatDataStore.insertMessage(attachmentMsg)
                                    fetchAuthHeaders { headerMap ->
                                        sendChat2(attachmentMsg.chat, temp, headerMap)
                                    }
                                }
                            }
                        }
                    }
                }

                "onDatePicked", "onTextChanged", "onSeekBarProgress" -> {
                    val value = requestData["value"].toString()
                    val layoutId = requestData["layoutId"].toString()
                    // Only the INPUT layout whose id equals layoutId takes the new value. Other
                    // layouts are left unchanged.
                    layouts.forEachIndexed { index, layout ->
                        if (layout.type == "INPUT" && layout.id == layoutId) {
                            layoutsHashMap[index].value = value
                        }
                    }
                    // Editing a field that shows an error clears the error first, through a
                    // separate "noError" event.
                    if (message.chat.status == "ERROR") {
                        dispatchEvent(sessionId, messageId, "noError", HashMap())
                    }
                    newChatDataStore.updateChatLayout(layoutsHashMap)
                }
            }
        }
    }

    /**
     * The three send helpers below behave the same. They pass the message's existing chat to
     * sendChat2, so a successful resend replaces that same message id with the server's copy.
     */
    private fun sendLayoutAction(message: Message, temp: HashMap<String, Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchAuthHeaders { headerMap ->
                sendChat2(message.chat, temp, headerMap)
            }
        }
    }

    private fun sendAttachmentAction(message: Message, temp: HashMap<String, Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchAuthHeaders { headerMap ->
                sendChat2(message.chat, temp, headerMap)
            }
        }
    }

    private fun sendTextAction(message: Message, temp: HashMap<String, Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchAuthHeaders { headerMap ->
                sendChat2(message.chat, temp, headerMap)
            }
        }
    }

    /**
     * Only two actions are handled, and both use currentSessionId rather than a session passed in.
     * "submitZiaMessage" stores an "in" text message and sends it. "createMockTextMessage" stores
     * an "out" text message locally and sends nothing. Any other action is ignored.
     */
    fun submitAction(
        message: Message,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        if (action == "submitZiaMessage") {
            // A missing "message" key is sent as the text "null".
            val temp = requestData["message"].toString()
            val textMsg = ChatUtils.parseMessage(
                buildMessageParams(message, "TEXT", JSONObject().put("message", temp).toString(), "in"),
                currentSessionId,
                id
            )
            CoroutineScope(Dispatchers.IO).launch {
                newChatDataStore.insertMessage(textMsg)

                fetchAuthHeaders { headerMap ->
                    val body = HashMap<String, Any>()
                    body["message"] = temp
                    sendChat2(textMsg.chat, body, headerMap)
                }
            }
        } else if (action == "createMockTextMessage") {
            val textMsg = ChatUtils.parseMessage(
                buildMessageParams(
                    message,
                    "TEXT",
                    JSONObject().put("message", requestData["value"].toString()).toString(),
                    "out"
                ),
                currentSessionId,
                id
            )
            CoroutineScope(Dispatchers.IO).launch {
                newChatDataStore.insertMessage(textMsg)
            }
        }
    }

    override fun startFileUpload(
        file: File,
        message: Message,
        progressListener: FileUploadProgressListener,
        headerMap: HashMap<String, Any>,
        callback: FileUploadCallback
    ): Call<Hashtable<String, Any>>? {
        return null
    }

    /**
     * Posts one chat message and reconciles the local store with the messages the server returns.
     * The chat argument supplies the message id that a returned "in" copy replaces and that an
     * error is reported against.
     */
    fun sendChat2(
        chat: Chat,
        body: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        val resultCallback = object : ResultCallback<Hashtable<String, Any>> {
            override fun onResult(response: Response<Hashtable<String, Any>>) {
                val res = response.body()
                if (res != null) {
                    val dataList = ArrayList<Message>()
                    val sentMessages = res["data"] as ArrayList<LinkedTreeMap<String, Any>>
                    for (sentMsg in sentMessages) {
                        val gson = Gson()
                        // Gson decodes untyped JSON objects as LinkedTreeMap. Each entry is
                        // written back to JSON and read again as a Hashtable, the form
                        // ChatUtils.parseMessage takes.
                        val sentMsgObj = gson.fromJson(gson.toJson(sentMsg), Hashtable::class.java) as Hashtable<String, Any?>
                        dataList.add(ChatUtils.parseMessage(sentMsgObj, currentSessionId, id))
                    }
                    for (sentMessage in dataList) {
                        // Each returned message is stored in its own coroutine after
                        // getThrottleDelay, so the store writes are spaced out and finish after
                        // this callback returns.
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(getThrottleDelay())
                            // An incoming copy replaces the locally created message
                            if (sentMessage.chat.direction == "in") {
                                // A returned "in" message replaces the original message id. A
                                // returned "out" message, such as a bot reply, is added as a new
                                // message.
                                newChatDataStore.updateChat(sentMessage, chat.messageId)
                            } else {
                                newChatDataStore.insertMessage(sentMessage)
                            }
                        }
                    }
                    // LiveData.value must be set on the main thread. The list is published at
                    // once, before the delayed store writes complete.
                    CoroutineScope(Dispatchers.Main).launch {
                        historyLiveData.value = dataList
                    }
                }
            }
        }
        val errorCallback = object : ErrorCallback {
            override fun onError(e: Exception) {
                if (e is ApiException) {
                    // Only a 401 response with error code "invalid_sessionid" expires the session.
                    // In that case the message is not marked with an error.
                    if (e.response.raw().code == 401 && e.errorCode == "invalid_sessionid") {
                        sessionInfoLiveData.value = ZDGCSessionInfo.SESSION_EXPIRED
                        return
                    }
                }
                // Any other failure marks the message with the tap-to-resend label through
                // "onError", and a later "resend" event sends it again.
                val errorText = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND)
                dispatchEvent(
                    currentSessionId,
                    chat.messageId,
                    "onError",
                    hashMapOf<String, Any>("errorMessage" to errorText)
                )
            }
        }
        // The factory joins the two callbacks, so each response reaches either onResult or
        // onError.
        val callback = NetworkConfig.ResponseHandlerFactory.create(errorCallback, resultCallback)
        // The session id is read when the send starts, so a session that changes while the request
        // is in flight does not alter this request.
        val sessionId = currentSessionId
        val params = HashMap<String, Any>()
        // Bots are addressed by botId, flows by flowId
        params[if (isBot) "botId" else "flowId"] = id
        params["orgId"] = integOrgId
        val dataHandler = remoteDataHandler as ZiaNetworkHolder
        params["sessionId"] = sessionId
        dataHandler.networkInterface.sendChat(params, body, headerMap).enqueue(callback)
    }
}
