/*
 * Runs one bot or flow chat session. Construction builds a Retrofit client for the given domain
 * and asynchronously fetches either bot or flow info and the label resources. onAction is the
 * event dispatcher: it loads a stored message, edits its per-layout state in newChatDataStore, and
 * launches coroutines that insert, resend, skip or mark messages. sendRequest posts a message
 * through network, then parses the returned messages and may move endChatState. startFileUpload
 * and sendRequest do nothing while network is null. initChat looks up the stored session for id
 * through localDataSource.
 */
package com.zoho.gc.livechat.asService

import androidx.lifecycle.MutableLiveData
import app.attachment.AttachmentUploadCallback
import androidx.lifecycle.viewModelScope

import app.chat2.ChatUtils
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.asService.GCChatFragment.NetworkServiceCreator
import com.zoho.gc.livechat.asService.network.GcNetworkCalls
import com.zoho.gc.livechat.asService.network.ZDGCInfoNetworkInterface
import com.zoho.gc.livechat.database.ZDGCDatabaseTag
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.gc.livechat.pojo.ZDGCInfo
import com.zoho.gc.livechat.util.ZDGCEndChat
import com.zoho.gc.livechat.util.ZDGCSessionInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import repository.ChatRepository

import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.io.File
import java.util.Hashtable

/**
 * In bot mode id is the bot id; otherwise it is the flow id. It is sent as botId or flowId in
 * sendRequest, and used to fetch info and parse messages.
 */
class GCChatViewModel(val id: String, val botMode: Boolean, val integOrgId: String, domain: String, localDataSource: ZDGCDatabaseTag, chatZDChatLocalDataSource: ZDChatInterface, newChatDataStore: NewChatDataStoreInterface, remoteDataProvider: NetworkServiceCreator): GCBaseViewModel(chatZDChatLocalDataSource, localDataSource,newChatDataStore) {

    /**
     * Both calls that use this reach it through ?., so while it is null startFileUpload returns
     * null and sendRequest sends nothing.
     */
    var network: GcNetworkCalls? = null

    /**
     * Starts at DEFAULT and changes only in sendRequest, when the server reports a
     * GC_CONVERSATION_ENDED event.
     */
    val endChatState = MutableLiveData(ZDGCEndChat.DEFAULT)

    /**
     * Starts as an empty ZDGCInfo; sendRequest reads properties.actions from whatever value it
     * holds when a conversation-ended event arrives.
     */
    val chatInfo = MutableLiveData(ZDGCInfo())

    init {
        // initChat later casts this to ChatRepository, so the object passed in must be one for
        // initChat to work.
        this.localDataSource = localDataSource
        LiveChatNetworkProvider()
        val clientBuilder = ZohoNetworkProvider.clientBuilder
        // The interceptor is added before build(), so every call made through this client carries
        // it.
        clientBuilder.addInterceptor(DomainInterceptor(domain))
        val client = clientBuilder.build()
        val retrofit = Retrofit.Builder().run {
            baseUrl(domain)
            addConverterFactory(GsonConverterFactory.create())
            client(client)
            // Responses from the enqueued info and resource calls are delivered on this executor.
            callbackExecutor(ZohoNetworkProvider.callbackExecutor)
            build()
        }.create(ZDGCInfoNetworkInterface::class.java)
        // The mode picks both the endpoint and the callback, ChatInfoCallback for bots and
        // GcInfoCallback for flows; each gets orgId in its first map and an empty second map.
        if(botMode){
            retrofit.getBotInfo(id, hashMapOf<String, Any>("orgId" to integOrgId), hashMapOf()).enqueue(ChatInfoCallback(this, remoteDataProvider))
        }else{
            retrofit.getFlowInfo(id, hashMapOf<String, Any>("orgId" to integOrgId), hashMapOf()).enqueue(GcInfoCallback(this, remoteDataProvider))
        }
        // Labels are always requested as en_us. The call runs alongside the info call, so the two
        // may complete in either order.
        retrofit.getResources(hashMapOf<String, Any>("language" to "en_us", "type" to "labels"), hashMapOf()).enqueue(ResourcesCallback(this))
    }

    /**
     * The Call is returned so the caller can cancel the upload. The handler pairs the caller's
     * listener with an AttachmentUploadCallback bound to this file and message.
     */
    override fun startFileUpload(file: File, message: Message, progressListener: FileUploadProgressListener, headerMap: HashMap<String, Any>, listener: FileUploadCallback): Call<*>? {
        return network?.uploadAttachment(NetworkConfig.ResponseHandlerFactory.create(listener, AttachmentUploadCallback(file, this, message)), integOrgId, currentSessionId, file, hashMapOf(), progressListener, headerMap)
    }

    /**
     * Forwards unchanged to onAction, which treats the event string as its action name.
     */
    override fun dispatchEvent(currentSessionId: String, messageId: String, event: String, params: HashMap<String, Any>) = onAction(currentSessionId, messageId, event, params)

    /** Empties and deselects each layout of [message] (a removed or cancelled file, a skip) and stores them. */
    private fun clearLayouts(message: Message) {
        // Layouts and chatLayouts are parallel lists matched by index, so chatLayouts must have at
        // least as many entries as layouts.
        message.layouts.forEachIndexed { index, _ ->
            message.chatLayouts[index].value = ""
            message.chatLayouts[index].isSelected = false
        }
        newChatDataStore.updateChatLayout(message.chatLayouts)
    }

    /**
     * Runs on the IO dispatcher. An unknown messageId or an unrecognised action changes nothing.
     * Several branches call onAction again to record errors or to redirect a resend.
     */
    fun onAction(sessionId: String, messageId: String, action: String, requestData: HashMap<String, Any>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Returns null for an unknown id, and the whole action is then skipped.
            val ms = newChatDataStore.findMessage(messageId)
            ms?.let {
                val msg = it.chat
                // arr holds the editable state of each layout (value, isSelected), and details
                // holds the layout definitions; index i in one matches index i in the other.
                val arr = it.chatLayouts
                val details = it.layouts
                when(action){
                    "submitChoice" -> {
                        // The last relevant layout decides how the reply is sent
                        var choiceType = ""
                        var inputId = ""
                        var type = ""
                        for(itm in details) {
                            // Example: a BUTTON followed by an INPUT whose content type is FILE
                            // ends as "attachment". A Skip button leaves the earlier value
                            // unchanged, and unlisted types also keep it.
                            choiceType = when(itm.type){
                                "URL_BUTTON", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> if(itm.id != "Skip") "choice" else choiceType
                                "CARD" -> "card_choice"
                                "INPUT" -> {
                                    inputId = itm.id
                                    // The INPUT content must be JSON with a "type" key, or
                                    // getString throws and the action stops.
                                    type = JSONObject(itm.content).getString("type")
                                    when(type){
                                        "LOCATION" -> "location"
                                        "FILE" -> "attachment"
                                        else -> "input"
                                    }
                                }
                                else -> choiceType
                            }
                        }
                        // If no layout set a type, choiceType stays "", no branch matches, and
                        // nothing is sent.
                        when(choiceType){
                            "attachment" -> {
                                val param = hashMapOf<String, Any>()
                                val ids = ArrayList<String>()
                                var typedObject = JSONObject()
                                arr.forEachIndexed { index, ld ->
                                    if(ld.isSelected){
                                        // The value is the JSON that onFileUpload stored from its
                                        // request data, so attachmentId, type and path come from
                                        // that upload event.
                                        val fileData: HashMap<*, *> = Gson().fromJson(ld.value, HashMap::class.java)
                                        if(fileData.containsKey("attachmentId")){
                                            ids.add(fileData["attachmentId"].toString())
                                        }
                                        JSONObject(details[index].content)
                                        // typedObject is rebuilt for each selected layout, so it
                                        // ends up describing the last selected one.
                                        typedObject = JSONObject()
                                            .put("type", fileData["type"].toString())
                                            .put("url", fileData["path"].toString())
                                            .put("name", File(fileData["path"].toString()).name)
                                            .put("attachmentId", fileData["attachmentId"].toString())
                                    }
                                }
                                // Nothing is sent when no selected layout carried an attachmentId;
                                // param["message"] then takes the first id that was collected.
                                if(ids.isNotEmpty()){
                                    param["message"] = ids.first()
                                    // The outgoing record is built from the original message with
                                    // direction "in" and type ATTACHMENT, and parsed against this
                                    // session and id.
                                    val sendMsg = ChatUtils.parseMessage(buildMessageParams(it, "ATTACHMENT", typedObject.toString(), direction = "in"), sessionId, id)
                                    CoroutineScope(Dispatchers.IO).launch { insertMessageCoroutine(sendMsg, param) }
                                }
                            }
                            "input" -> {
                                // A missing layout is validated as an empty string, using the
                                // content type read from the INPUT layout.
                                val ld = arr.firstOrNull { layout -> layout.id == inputId }
                                if(ZDUtil.inputValidation(ld?.value ?: "", type)){
                                    val param = hashMapOf<String, Any>()
                                    var text = ""
                                    // This finds the same layout as ld; text is read here and sent
                                    // both in param and in the message body.
                                    for(layout in arr){
                                        if(layout.id == inputId){
                                            param["message"] = layout.value
                                            text = layout.value
                                            break
                                        }
                                    }
                                    val sendMsg = ChatUtils.parseMessage(buildMessageParams(it, "TEXT", JSONObject().put("message", text).toString(), direction = "in"), sessionId, id)
                                    CoroutineScope(Dispatchers.IO).launch { insertMessageCoroutine(sendMsg, param) }
                                }else{
                                    val error = ZDUtil.validationErrorMessage(ld?.value ?: "", type)
                                    // A failed check re-enters onAction with onValidationError,
                                    // which marks the message through
                                    // chatValidationErrorCoroutine.
                                    onAction(sessionId, msg.messageId, "onValidationError", hashMapOf<String, Any>("errorMessage" to error))
                                }
                            }
                            "location" -> {
                                val ld = arr.firstOrNull { layout -> layout.id == inputId }
                                if(ZDUtil.inputValidation(ld?.value ?: "", type)){
                                    val param = hashMapOf<String, Any>()
                                    var text = ""
                                    for(layout in arr){
                                        if(layout.id == inputId){
                                            param["message"] = layout.value
                                            text = layout.value
                                            break
                                        }
                                    }
                                    // The value is expected as "lat,lng". For example "12.9,80.2"
                                    // gives latitude 12.9 and longitude 80.2; a value with no
                                    // comma puts the same text in both.
                                    val coordinates = text.split(",")
                                    val sendMsg = ChatUtils.parseMessage(buildMessageParams(it, "LOCATION", "{\"latitude\":\"" + coordinates.first() + "\",\"longitude\":\"" + coordinates.last() + "\"}", direction = "in"), sessionId, id)
                                    CoroutineScope(Dispatchers.IO).launch { insertMessageCoroutine(sendMsg, param) }
                                }else{
                                    val error = ZDUtil.validationErrorMessage(ld?.value ?: "", type)
                                    // Unlike the text branch, a failed location check is reported
                                    // through onError.
                                    onAction(sessionId, msg.messageId, "onError", hashMapOf<String, Any>("errorMessage" to error))
                                }
                            }
                            "choice", "card_choice" -> {
                                val param = hashMapOf<String, Any>()
                                val textList = ArrayList<String>()
                                // A selected layout's id is looked up against details at the same
                                // index to tell card elements from others.
                                arr.forEachIndexed { index, itm ->
                                    if(itm.isSelected){
                                        // Card element ids keep only the part before the first
                                        // "_", e.g. "c1_b2" becomes "c1", also among other kinds.
                                        textList.add(if(details[index].type == "CARD") itm.id.split("_").first() else itm.id)
                                    }
                                }
                                if(textList.isNotEmpty()){
                                    param["selectedElementIds"] = textList
                                    // The selected ids are passed to buildFilteredRows, and the
                                    // result's string form becomes the reply body, keeping the
                                    // original message's chat type.
                                    val lst = buildFilteredRows(
                                        it, textList
                                    )
                                    val sendMsg = ChatUtils.parseMessage(buildMessageParams(it, it.chat.type, lst.toString(), direction = "in"), sessionId, id)
                                    CoroutineScope(Dispatchers.IO).launch { insertMessageCoroutine(sendMsg, param) }
                                }
                            }
                        }
                    }
                    "deleteMessage" -> {
                        // A skipped message has its metadata cleared instead of being deleted.
                        if(ZDSkipUtil.isSkipped(it)) CoroutineScope(Dispatchers.IO).launch {clearChatMetaCoroutine(msg, this@GCChatViewModel)}
                        else CoroutineScope(Dispatchers.IO).launch {deleteChatCoroutine(msg, this@GCChatViewModel)}
                    }
                    "onMessageSkipped" -> {
                        // Only when a job is tracked for this message is it cancelled and its
                        // layouts emptied; the skip coroutine is launched either way.
                        if(activeJobs.containsKey(messageId)){
                            cancelJob(msg.messageId)
                            clearLayouts(it)
                        }
                        CoroutineScope(Dispatchers.IO).launch {skipChatCoroutine(msg, it, this@GCChatViewModel)}
                    }
                    "onFileUpload" -> {
                        // count keeps the index in step with details. Each INPUT layout gets the
                        // whole requestData as JSON and is marked selected, which the attachment
                        // branch of submitChoice later reads.
                        var count = 0
                        details.forEach {
                            if(it.type == "INPUT"){
                                arr[count].value =  Gson().toJson(requestData)
                                arr[count].isSelected = true
                            }
                            count++
                        }
                        newChatDataStore.updateChatLayout(arr)
                    }
                    "onFileDeleted" -> {
                        clearLayouts(it)
                    }
                    "onFileCanceled" -> {
                        cancelJob(msg.messageId)
                        clearLayouts(it)
                    }
                    "onDatePicked", "onTextChanged", "onSeekBarProgress" -> {
                        // A missing key becomes the text "null", because toString on a null Any?
                        // returns that string.
                        val value = requestData["value"].toString()
                        val layoutId = requestData["layoutId"].toString()
                        details.forEachIndexed { index, layout ->
                            if(layout.type == "INPUT" && layout.id == layoutId){
                                arr[index].value = value
                            }
                        }
                        // The status comes from the message as loaded, so an edit to a message in
                        // VALIDATION_ERROR clears that error through noError.
                        if(it.chat.status == "VALIDATION_ERROR"){
                            onAction(sessionId, messageId, "noError", hashMapOf())
                        }
                        newChatDataStore.updateChatLayout(arr)
                    }
                    "onButtonSelection" -> {
                        // requestData carries the button's current state, which is inverted to
                        // toggle it. For example "true" becomes false, and any other text becomes
                        // true.
                        val isSelected = !requestData["isSelected"].toString().toBoolean()
                        val elementId = requestData["buttonId"].toString()
                        var count = 0
                        details.forEach {
                            if(it.type in listOf("CARD", "URL_BUTTON", "EMOJI", "IMAGE", "VIDEO", "AUDIO", "BUTTON")){
                                val content = JSONObject(it.content)
                                // REPLY buttons act as a single choice: the pressed one toggles
                                // and every other REPLY layout is deselected. SELECT buttons
                                // toggle only the pressed one and leave the others as they are,
                                // which allows several to be chosen.
                                if(content.getString("action") == "REPLY"){
                                    arr[count].isSelected = if(arr[count].id == elementId) isSelected else false
                                }else if(content.getString("action") == "SELECT" && arr[count].id == elementId){
                                    arr[count].isSelected = isSelected
                                }
                            }
                            count++
                        }
                        newChatDataStore.updateChatLayout(arr)
                    }
                    "onValidationError" -> {
                        val error = requestData["errorMessage"].toString()
                        CoroutineScope(Dispatchers.IO).launch {chatValidationErrorCoroutine(msg, error, this@GCChatViewModel)}
                    }
                    "noError" -> CoroutineScope(Dispatchers.IO).launch {clearChatStatusCoroutine(msg, this@GCChatViewModel)}
                    "onError" -> {
                        val error = requestData["errorMessage"].toString()
                        CoroutineScope(Dispatchers.IO).launch {chatErrorCoroutine(msg, error, this@GCChatViewModel)}
                    }
                    "onLengthValidationError" -> {
                        val error = requestData["errorMessage"].toString()
                        CoroutineScope(Dispatchers.IO).launch {chatLengthErrorCoroutine(msg, error, this@GCChatViewModel)}
                    }
                    "resend" -> {
                        // A skipped message is resent by running the skip flow again with the same
                        // data.
                        if(ZDSkipUtil.isSkipped(it)) onAction(sessionId,messageId,"onMessageSkipped", requestData)
                        else{
                            when(it.chat.type){
                                "TEXT" -> {
                                    val param = hashMapOf<String, Any>()
                                    val jsn = JSONObject(it.chat.typeObject)
                                    // If the stored typeObject lacks the key, nothing is resent.
                                    if(jsn.has("message")){
                                        param["message"] = jsn.getString("message")
                                        CoroutineScope(Dispatchers.IO).launch {resendMessageCoroutine(it ,param)}
                                    }
                                }
                                "ATTACHMENT" -> {
                                    val param = hashMapOf<String, Any>()
                                    val jsn = JSONObject(it.chat.typeObject)
                                    if(jsn.has("attachmentId")){
                                        param["message"] = jsn.getString("attachmentId")
                                        CoroutineScope(Dispatchers.IO).launch {retryMessageCoroutine(it ,param)}
                                    }
                                }
                                "LAYOUT" -> {
                                    val param = hashMapOf<String, Any>()
                                    val arrList = ArrayList<String>()
                                    // Resend uses every layout, not only selected ones. A card id
                                    // keeps the part before the first "_", so "c1_b2" becomes
                                    // "c1"; non-card ids are used whole.
                                    details.forEach {itm ->
                                        val ids = if(itm.type == "CARD") itm.id.split("_")
                                        else ArrayList<String>()
                                        val key = if(ids.isNotEmpty()) ids[0] else itm.id
                                        arrList.add(key)
                                    }
                                    if(arrList.isNotEmpty()){
                                        param["selectedElementIds"] = arrList
                                        CoroutineScope(Dispatchers.IO).launch {dispatchMessageCoroutine(it, param)}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts body for the current session, with botId or flowId chosen by botMode plus orgId as
     * parameters. Errors and results are handled in the callbacks below.
     */
    fun sendRequest(chat: Chat, body: HashMap<String, Any>, headerMap: HashMap<String, Any>){
        network?.sendMessage(NetworkConfig.ResponseHandlerFactory.create(object : ErrorCallback {
            override fun onError(exception: Exception) {
                when{
                    // A 401 with invalid_sessionid marks the session expired; any other failure
                    // marks the message with the tap-to-resend label through onError.
                    exception is ApiException && exception.response.code() == 401 && exception.errorCode == "invalid_sessionid" ->
                        sessionInfoLiveData.value = ZDGCSessionInfo.SESSION_EXPIRED
                    else -> {
                        val param = hashMapOf<String, Any>()
                        val label = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND)
                        param["errorMessage"] = label
                        onAction(currentSessionId,chat.messageId,"onError",param)
                    }
                }
            }
        },object : ResultCallback<Hashtable<String, Any>> {
            override fun onResult(response: Response<Hashtable<String, Any>>) {
                response.body()?.let { map ->
                    val arr = ArrayList<Message>()
                    // The body must hold a "data" list of maps, or the unchecked cast fails.
                    for(itm in map["data"] as ArrayList<LinkedTreeMap<String, Any>>){
                        val gson = Gson()
                        // The Gson round trip turns each LinkedTreeMap into the Hashtable that
                        // ChatUtils.parseMessage takes.
                        val json = gson.fromJson(gson.toJson(itm), Hashtable::class.java)
                        val msg = ChatUtils.parseMessage(json as Hashtable<String, Any?>, currentSessionId, id)
                        arr.add(msg)
                        // Only messages with a non-empty typeObject are checked for the
                        // end-of-conversation event.
                        if(msg.chat.typeObject.isNotEmpty()){
                            val typeObject = JSONObject(msg.chat.typeObject)
                            if(msg.chat.type == "EXTERNAL_INFO" && typeObject.has("action")
                                && typeObject.getString("action") == "GC_CONVERSATION_ENDED"){
                                // The first configured action decides how the ended conversation is handled
                                if(!chatInfo.value?.properties?.actions.isNullOrEmpty()){
                                    chatInfo.value?.let { info ->
                                        val state = when(info.properties.actions.first().action){
                                            "endConversation" -> ZDGCEndChat.END
                                            "deleteConversation" -> ZDGCEndChat.DELETE
                                            "restartConversation" -> ZDGCEndChat.RESTART
                                            else -> ZDGCEndChat.DEFAULT
                                        }
                                        endChatState.value = state
                                    }
                                }
                            }
                        }
                    }
                    // Each returned message gets its own IO coroutine paired with the sent chat.
                    // The list update on Main is launched right after, so it may run before these
                    // finish.
                    arr.forEach {
                        val scope = CoroutineScope(Dispatchers.IO)
                        scope.launch { SendMessageUpdateSuspend(chat, it, this@GCChatViewModel)(this) }
                    }
                    CoroutineScope(Dispatchers.Main).launch { SendMessageListUpdate(this@GCChatViewModel, arr)(this) }
                }
            }
        }), currentSessionId, hashMapOf<String, Any>(if(botMode) "botId" to id else "flowId" to id,"orgId" to integOrgId), body, headerMap)
    }

    /**
     * Looks up the stored session for id on an IO thread. The three handlers receive the result,
     * any error, and completion in turn.
     */
    fun initChat() {
        viewModelScope.launch(Dispatchers.IO) {
            (localDataSource as ChatRepository).findSessionByAppId(id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(InitChatResultHandler(this@GCChatViewModel), ErrorConsumer(), ChatSetupAction(this@GCChatViewModel))
        }
    }
}
