/*
 * Drives one chat session's screen. It sends user replies, uploads files, pages in conversation
 * history and loads label and time-zone resources, each through the network interface cast from
 * remoteDataHandler.target, and records the results in the local chat stores. UI events arrive
 * through handleAction and dispatchEvent. These look up or build a Message, change its chat status
 * or layout state, save the change, and for replies hand the request to nested coroutine or
 * callback classes that hold a reference back to this view model. Most authenticated calls first
 * obtain a header map from fetchAuthHeaders and send inside its callback. connectSession must
 * store sessionId before the messaging connection or its message handler is set up.
 */
package com.zoho.gc.livechat.asap

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import app.chat2.ChatUtils
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.database.ZDTimeZoneEntity
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.pojo.ZDArticleMeta
import com.zoho.desk.conversation.pojo.resources.ZDResources
import com.zoho.desk.conversation.pojo.resources.ZDTimeZone
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.GCBaseViewModel.FileUploadCallback
import com.zoho.gc.livechat.GCBaseViewModel.FileUploadProgressListener
import com.zoho.gc.livechat.asap.network.ZDASAPGCNetworkInterface
import com.zoho.gc.livechat.database.ZDGCDatabaseTag
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ProgressFileRequestBody
import com.zoho.gc.livechat.network.ResponseHandler
import com.zoho.gc.livechat.network.NetworkConfig
import com.zoho.gc.livechat.pojo.ZDGCChat
import com.zoho.gc.livechat.network.ResultCallback
import com.zoho.messenger.api.PEXLibrary
import com.zoho.messenger.api.ZohoMessenger
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import okhttp3.MultipartBody
import org.json.JSONObject
import chat.session.SessionErrorHandler
import retrofit2.Call
import retrofit2.Response

/**
 * The appId, integOrgId and integOrgType strings are copied into the body of nearly every request
 * built here. The three data stores are handed to the base class, whose newChatDataStore is what
 * this class reads and writes. ioDispatcher runs store and network work, and mainDispatcher is
 * used only to publish LiveData values.
 */
class ChatViewModel(val appId: String,
                          val integOrgId: String,
                          val integOrgType: String,
                          val domain: String,
                          localDataSource: ZDGCDatabaseTag,
                          chatZDChatLocalDataSource: ZDChatLocalDataStore,
                          newChatDataStore: NewChatDataStoreInterface,
                          val remoteDataHandler: SessionErrorHandler,
                          val ioDispatcher: CoroutineDispatcher,
                          val mainDispatcher: MainCoroutineDispatcher
) : GCBaseViewModel(chatZDChatLocalDataSource,localDataSource, newChatDataStore) {

    /**
     * Sent as the "version" field of the matching resources request only when it is above zero; at
     * zero the field is left out.
     */
    private var timeZonesVersion = 0
    private var labelsVersion = 0
    /**
     * Carries the language and the version number from the last successful labels response, posted
     * after the labels are queued for saving.
     */
    val labelsVersionLiveData = MutableLiveData<Pair<String, Int>>()
    val timeZonesVersionLiveData = MutableLiveData<Pair<String, Int>>()
    /**
     * Set to false once, in the initializer.
     */
    val loading = MutableLiveData<Boolean>()
    // The messaging connection's key (the session's WMS id), set by connectSession.
    var sessionId : String = "";

    // The signed-in (or guest) user's WMS id.
    var userId = ""

    /**
     * Sent as the "language" of the labels request and as the language preference of a reinitiate
     * request.
     */
    var language = "en_us"
    /**
     * Used as the "language" of the time-zone request and paired with that response's version in
     * timeZonesVersionLiveData.
     */
    var timeZoneLanguage = ""

    val articleMetas = HashMap<String, ZDArticleMeta>()

    init {
        // InitChatCoroutine runs in viewModelScope on the IO dispatcher, so it is cancelled when
        // the view model is cleared.
        viewModelScope.launch(ioDispatcher, block = InitChatCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        // LiveData.value must be set on the main thread, so the constructor is expected to run
        // there.
        loading.value = false
    }

    /**
     * Builds the common body of a request: the chat session id, the three app and org identifiers,
     * and the action name. Entries of requestData are added last, so a key they share with the
     * base entries replaces it. For example, {"limit": 20, "from": 1} with action "conversation"
     * yields seven keys, while a null requestData leaves only the five base keys.
     */
    private fun createRequestBodyParams(requestData : HashMap<String, Any>?, chatSessionId : String, action : String) : HashMap<String, Any>{
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["sessionId"]= chatSessionId
        requestBodyParams["appId"]= appId
        requestBodyParams["integOrgId"]= integOrgId
        requestBodyParams["integOrgType"]= integOrgType
        requestBodyParams["action"]= action

        requestData?.let {
            requestBodyParams.putAll(requestData)
        }
        return requestBodyParams
    }

     fun sendChat(chat: Chat, requestDataParams : HashMap<String, Any?>, headerMap : HashMap<String, Any>) {
        // Both callbacks are bound to the same chat, so whichever one fires can update that chat's
        // status. The request is queued asynchronously, and its body uses currentSessionId from
        // the base class, not the sessionId field.
        var responseHandler = NetworkConfig.ResponseHandlerFactory.create(  ChatSendErrorCallback(this@ChatViewModel, chat),
            ChatSendCallback(this@ChatViewModel, chat));

        (remoteDataHandler.target as ZDASAPGCNetworkInterface).sendChatWithDynamic(createRequestBodyParams(null, currentSessionId, "chat"), requestDataParams, headerMap).enqueue(responseHandler)
    }


    /**
     * Opens the real-time channel for sessionId, or reuses it if one is already open, and then
     * asks for the session history.
     */
    fun connectSession(sessionEntity: ZDGCSessionEntity, sessionId: String) {
        // Stored first, because the message handler below and the connection callbacks read this
        // field.
        this.sessionId = sessionId

        // If PEXLibrary reports no connection for this id, a token is obtained through the token
        // hook. WmsConnectionHook receives ChatSessionBinding, which carries the session entity,
        // to finish binding once the token is available.
        if (!PEXLibrary.isConnected(sessionId)) {
            val connectionCallback = ChatSessionBinding(this, sessionEntity)
            ZohoGCUtil.getTokenHook().invoke(WmsConnectionHook(this, connectionCallback));
        } else {
            // When already connected, the session's messages are loaded once auth headers arrive,
            // and incoming messages for this id are routed to ChatMessageHandler.
            fetchAuthHeaders(LoadSessionMessages(this, sessionEntity))
            ZohoMessenger.setMessageHandler(this.sessionId, ChatMessageHandler(this))
        }

        // Runs in both branches right away, without waiting for the connection or the header fetch
        // started above.
        getHistory(appId);
    }


    /**
     * Asks for one page of a session's conversation, using the given sessionID rather than
     * currentSessionId. The page is described by "from" and "limit".
     */
    fun loadConversation(sessionID : String, headers: HashMap<String, Any>, from: Long, limit: Long) {
                        val pollRequestBodyParams = HashMap<String, Any>()
                        pollRequestBodyParams["limit"]= limit
                        pollRequestBodyParams["from"]= from

                        // The success handler is given from, limit and the session id so it can
                        // place the returned page; failures go to SessionErrorHandler.
                        val getSessionHandler =NetworkConfig.ResponseHandlerFactory.create( SessionErrorHandler(this),
                            ConversationResponseHandler(this@ChatViewModel, from, limit, sessionID ))

                        (remoteDataHandler.target as ZDASAPGCNetworkInterface).getConversation(
                            createRequestBodyParams(pollRequestBodyParams, sessionID, "conversation"), headers).enqueue(getSessionHandler)

    }

    /**
     * Uploads one file as multipart form data with action "attach". The returned Call is the same
     * one that was enqueued, so the caller can cancel it.
     */
    override fun startFileUpload(
        file: File,
        message: Message,
        uploadListener: FileUploadProgressListener,
        headerMap: HashMap<String, Any>,
        callback: FileUploadCallback
    ): Call<*> {
        val requestBodyParams = HashMap<String, Any>()
        // The extra body map is empty, so only the five base keys are sent with the file.
        val uploadHandler = ResponseHandler(
            callback,
           FileUploadResultHandler(file, this, message, 3))

        // Wrapping the file lets uploadListener receive progress as the bytes are written.
        val requestBody = ProgressFileRequestBody(file, uploadListener)

        // The part is named "file" and keeps the file's own name on disk.
        val multipartBody = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val uploadCall = (remoteDataHandler.target as ZDASAPGCNetworkInterface).uploadFile(multipartBody, createRequestBodyParams(requestBodyParams, currentSessionId, "attach"), headerMap)
        uploadCall.enqueue(uploadHandler)
        return uploadCall
    }


     /**
      * Handles three local actions tied to a message; any other action string falls through and
      * does nothing.
      */
     fun handleAction(message: Message, action: String, requestData: HashMap<String, Any>) {

         when (action) {

             "createMockTextMessage" -> {
                 // Builds an outgoing ("out") text message from requestData["value"]. A missing
                 // value becomes the text "null" through toString.
                 val insetChat = ChatUtils.parseMessage(
                     buildMessageParams(message,"TEXT",  JSONObject().put("message",
                           requestData["value"].toString()).toString(), "out"),
                     currentSessionId,
                     appId
                 )
                 // The insert runs in a new CoroutineScope on the IO dispatcher, not in
                 // viewModelScope, so clearing the view model does not cancel it.
                 CoroutineScope(ioDispatcher).launch {
                     newChatDataStore.insertMessage(insetChat)
                 }
             }

             "reInit"->{
                 // Once headers arrive, sends a "reinitiate" request for the current session.
                 // Errors go to SessionErrorListener and the reply goes to
                 // SessionResponseListener.
                 fetchAuthHeaders { map ->
                         val requestBodyParams = HashMap<String, Any>()

                         val sendRequestCallback = NetworkConfig.ResponseHandlerFactory.create(
                             SessionErrorListener(this@ChatViewModel), SessionResponseListener(this@ChatViewModel) )


                         // The body nests preferences as {"preferences": {"language": language}}.
                         val preferences= hashMapOf("language" to language)

                         requestBodyParams["preferences"]=preferences

                         (remoteDataHandler.target as ZDASAPGCNetworkInterface).initiateChat(createRequestBodyParams(null,
                             currentSessionId, "reinitiate"), requestBodyParams, map)
                             .enqueue(sendRequestCallback)

                 }
            }

             "submitZiaMessage" -> {
                 // The text is stored as an incoming ("in") TEXT message. The same text is then
                 // passed to InsertMessageCoroutine to be sent.
                 val message_ = requestData["message"].toString()
                 val ziaMessage = ChatUtils.parseMessage(
                     buildMessageParams(message, "TEXT", JSONObject().put("message", message_).toString(), "in"),
                     currentSessionId, appId
                 )

                 // InsertMessageCoroutine stores the message before fetching headers and sending,
                 // so the message appears locally ahead of the network reply.
                 CoroutineScope(ioDispatcher).launch(block = InsertMessageCoroutine(this@ChatViewModel, ziaMessage, message_))
             }
         }
     }

    /**
     * Starts two independent requests, one for labels and one for time zones. Neither waits for
     * the other, and neither sends auth headers.
     */
    fun loadResources() {
        // On a labels response with a body, the labels of the three bots are flattened into one
        // list, saved through SaveResourcesCoroutine, and the language and version are posted. A
        // response without a body changes nothing.
        val handler = NetworkConfig.ResponseHandlerFactory.create(IgnoreNetworkErrorA(), object : ResultCallback<ZDResources>{
            override fun onResult(response: Response<ZDResources>) {
                response.body()?.let {
                    val labelsArray = ArrayList<ZDLabelEntity>()
                    addLabelEntities(labelsArray, it.deskGcBot.labels)
                    addLabelEntities(labelsArray, it.deskZiaBot.labels)
                    addLabelEntities(labelsArray, it.imtalk.labels)
                    // The save is launched rather than awaited, so the version is posted before
                    // the labels are necessarily stored.
                    viewModelScope.launch(ioDispatcher, block = SaveResourcesCoroutine(this@ChatViewModel, labelsArray, null) as suspend CoroutineScope.() -> Unit)
                    // postValue is used because LiveData accepts it from any thread.
                    labelsVersionLiveData.postValue(Pair(language, it.version))
                }
            }
        })

        // Both maps are sent as plain request parameters and headers. The header map stays empty.
        val headers = HashMap<String, Any>()
        val map  = HashMap<String, Any>()

            map["appId"]= appId;
            map["integOrgId"]= integOrgId
            map["integOrgType"]= integOrgType
            map["action"] = "resources"
            map["language"] = language
            map["type"] = "labels"
            // With labelsVersion at 0 the request has no "version" key.
            if(labelsVersion > 0) {
                map["version"] = labelsVersion
            }

        (remoteDataHandler.target as ZDASAPGCNetworkInterface).getResources( map,
            headers)!!.enqueue(handler)

        // Each time-zone string returned is wrapped in its own ZDTimeZoneEntity, saved through
        // SaveTimeZoneCoroutine, and the time-zone language and version are posted.
        val tzHandler = NetworkConfig.ResponseHandlerFactory.create(IgnoreNetworkErrorB(), object: ResultCallback<ZDTimeZone>{
            override fun onResult(response: Response<ZDTimeZone>) {
                response.body()?.let {
                    val timeZoneEntities = ArrayList<ZDTimeZoneEntity>()
                    for(tz in it.timeZones){
                        val tzEntity = ZDTimeZoneEntity()
                        tzEntity.timeZones = tz
                        timeZoneEntities.add(tzEntity)
                    }
                    viewModelScope.launch(ioDispatcher, block = SaveTimeZoneCoroutine(this@ChatViewModel, timeZoneEntities, null) as suspend CoroutineScope.() -> Unit)
                    timeZonesVersionLiveData.postValue(Pair(timeZoneLanguage, it.version))
                }

            }
        })

        // Mirrors the labels request, but with type "timeZones" and timeZoneLanguage as the
        // language.
        val tzHeaders = HashMap<String, Any>()
        val tzMap  = HashMap<String, Any>()


            tzMap["appId"]= appId;
            tzMap["integOrgId"]= integOrgId
            tzMap["integOrgType"]= integOrgType
            tzMap["action"] = "resources"
            tzMap["language"] = timeZoneLanguage
            tzMap["type"] = "timeZones"
            // As with labels, the version is included only once it is above zero.
            if(timeZonesVersion > 0) {
                tzMap["version"] = timeZonesVersion
            }

        (remoteDataHandler.target as ZDASAPGCNetworkInterface).getTimeZone( tzMap , tzHeaders).enqueue(tzHandler)
    }

    /**
     * Appends one entity per key of labels to labelsArray, using that key's value. Calling it once
     * per bot puts every label in one list, and a key present in two bots produces two entities.
     */
    private fun addLabelEntities(labelsArray: ArrayList<ZDLabelEntity>, labels: HashMap<String, String>) {
        // The keys are copied into a list before the loop, and each value is looked up by key.
        val keys = ArrayList(labels.keys)

        for (key in keys) {
            val entity = ZDLabelEntity()
            val value = labels[key]
            entity.key = key
            entity.value = value
            labelsArray.add(entity)
        }
    }

   /**
    * Handles a UI event for the stored message messageId. Some branches call dispatchEvent again,
    * and each such call starts its own coroutine.
    */
   override fun dispatchEvent(sessionId : String, messageId: String, action: String, requestData: HashMap<String, Any>){

         // Runs on the IO dispatcher in viewModelScope, because the store lookups and updates
         // below suspend.
         viewModelScope.launch(ioDispatcher) {

            // An unknown messageId ends the event silently.
            val message = newChatDataStore.findMessage(messageId) ?: return@launch
            val chat = message.chat
            val chatLayouts = message.chatLayouts
            val layouts = message.layouts
            // Layout edits below are made through combinedLayouts, but the store is updated with
            // chatLayouts.
            val combinedLayouts = message.combineLayout()

           when (action) {

               "transferChat" -> {
                   val departmentId = requestData["transferTo"].toString()
                   // The department id is read from requestData["transferTo"] and sent once auth
                   // headers arrive.
                   fetchAuthHeaders(TransferChatCallback(this@ChatViewModel, departmentId))
               }

               "onValidationError" -> {

                   val errorMessage = requestData["errorMessage"].toString()
                   CoroutineScope(ioDispatcher).launch(
                       block = ChatValidationErrorCoroutine(chat, this@ChatViewModel, errorMessage)
                   )
               }


               "onError" -> {
                   CoroutineScope(ioDispatcher).launch(
                       block = ChatErrorCoroutine(chat, this@ChatViewModel, requestData["errorMessage"].toString())
                   )
               }

               "resend" -> {
                   // A message already marked skipped is not resent; the event becomes
                   // "onMessageSkipped" instead.
                   if (ZDSkipUtil.isSkipped(message)) {
                       dispatchEvent(sessionId, messageId, "onMessageSkipped", requestData)
                       return@launch
                   }

                   // Only ATTACHMENT, LAYOUT and TEXT chats are resent; any other type does
                   // nothing.
                   when (message.chat.type) {
                       "ATTACHMENT" -> {
                           val requestMap = HashMap<String, Any?>()
                           // Resends only the stored attachmentId with an empty message. Without
                           // an attachmentId nothing is sent.
                           val typeObject = JSONObject(message.chat.typeObject)
                           if (typeObject.has("attachmentId")) {
                               val attachmentList = ArrayList<String>()
                               attachmentList.add(typeObject.getString("attachmentId"))

                               requestMap["attachments"] = attachmentList
                               requestMap["message"] = ""

                               CoroutineScope(ioDispatcher).launch(
                                   block = MessageUpdateCoroutine(this@ChatViewModel, message, requestMap)
                               )
                           }
                           return@launch
                       }

                       "LAYOUT" -> {
                           val map = HashMap<String, Any?>()
                           val list = ArrayList<String>()
                           // A CARD id keeps only the part before the first underscore, so
                           // "card7_2" becomes "card7"; other ids are sent as they are.
                           for (layout in layouts) {
                               val id
                                       = if (layout.type == "CARD") layout.id.split("_").first() else layout.id
                               list.add(id)
                           }
                           // A message with no layouts sends nothing.
                           if (list.isEmpty()) return@launch
                           map["selectedElementIds"] = list

                           CoroutineScope(ioDispatcher).launch(
                               block = MessageUpdateCoroutine( this@ChatViewModel, message, map)
                           )
                           return@launch
                       }

                       "TEXT" -> {
                           val map = HashMap<String, Any?>()
                           val typeObject = JSONObject(message.chat.typeObject)
                           // Resends the stored text. A typeObject without "message" sends
                           // nothing.
                           if (!typeObject.has("message")) return@launch

                           val msg = typeObject.getString("message")
                           map["message"] = (msg)

                           CoroutineScope(ioDispatcher).launch(
                               block = MessageUpdateCoroutine(this@ChatViewModel, message, map)
                           )
                       }
                   }
               }

               "deleteMessage" -> {
                   // A skipped message has its status cleared through ClearChatStatus instead of
                   // being deleted.
                   if (ZDSkipUtil.isSkipped(message)) {
                       CoroutineScope(ioDispatcher).launch {
                           ClearChatStatus( chat, this@ChatViewModel).invoke()
                       }
                       return@launch
                   }
                   CoroutineScope(ioDispatcher).launch {
                       DeleteChatCoroutine(chat, this@ChatViewModel).invoke()
                   }
               }

               "submitChoice" -> {
                   var type = ""
                   var choiceId = ""
                   var layoutId = ""

                   // Scans every layout, so the last matching layout decides choiceId. An INPUT
                   // followed by a BUTTON ends as "choice". A layout named "Skip" leaves choiceId
                   // unchanged.
                   for (layout in message.layouts) {
                       when (layout.type) {
                           "INPUT" -> {
                               type = JSONObject(layout.content).getString("type")
                               // For an INPUT, the content's "type" decides the branch: "FILE"
                               // gives "attachment" and "LOCATION" gives "location". Any other
                               // type, such as "EMAIL", gives "input".
                               choiceId = if (type == "FILE") "attachment" else "input"
                               layoutId = layout.id
                               // This line runs after the FILE check, so a LOCATION input first
                               // becomes "input" and is then overwritten to "location".
                               choiceId = if (type == "LOCATION") "location" else choiceId
                           }
                           "BUTTON", "URL_BUTTON", "IMAGE", "VIDEO", "AUDIO", "EMOJI" -> {
                               if (layout.id != "Skip") {
                                   choiceId = "choice"
                               }
                           }
                           "CARD"->{
                               choiceId = "card_choice"
                           }
                       }
                   }

                   // An empty choiceId, when no layout matched, reaches else and does nothing.
                   when (choiceId) {
                       "choice"-> {
                           val selectedIds = ArrayList<String>()

                           for (layout in chatLayouts) {
                               if (layout.isSelected) {
                                   val id = if(choiceId=="card_choice") {layout.id.split("_").first()} else {layout.id}
                                   selectedIds.add(id)
                               }
                           }

                           if (selectedIds.isEmpty()) return@launch
                           val requestMap = HashMap<String, Any?>()
                           requestMap["selectedElementIds"] = selectedIds

                           // The incoming copy of the message keeps only the rows whose ids were
                           // selected, through buildFilteredRows, and keeps the message's own chat
                           // type.
                           val messageObject = buildFilteredRows(message, selectedIds)

                           // Parsed with the session id passed to dispatchEvent, while sendChat
                           // sends with currentSessionId.
                           val _message = ChatUtils.parseMessage(
                               buildMessageParams(message, message.chat.type, messageObject.toString(), "in"),
                               sessionId, appId
                           )

                           // ForwardMessageCoroutine inserts this new message and then sends
                           // selectedElementIds for it.
                           CoroutineScope(ioDispatcher).launch(block = ForwardMessageCoroutine(this@ChatViewModel, _message, requestMap))
                       }

                       "card_choice"-> {
                           val selectedIds = ArrayList<String>()

                           for (layout in chatLayouts) {
                               if (layout.isSelected) {
                                   val id = layout.id.split("_").first()
                                   selectedIds.add(id)
                               }
                           }

                           if (selectedIds.isEmpty()) return@launch
                           val requestMap = HashMap<String, Any?>()
                           requestMap["selectedElementIds"] = selectedIds

                           val messageObject = buildFilteredRows(message, selectedIds)

                           val _message = ChatUtils.parseMessage(
                               buildMessageParams(message, message.chat.type, messageObject.toString(), "in"),
                               sessionId, appId
                           )

                           CoroutineScope(ioDispatcher).launch(block = ForwardMessageCoroutine(this@ChatViewModel, _message, requestMap))
                       }

                       "attachment" -> {

                           val map = HashMap<String, Any?>()
                           val attachmentList = ArrayList<String>()
                           var typeObject = JSONObject()

                           // Reads the attachment details that "onFileUpload" stored in each
                           // selected layout's value as JSON. The same index is used into layouts.
                           for ((index, layout) in chatLayouts.withIndex()) {
                               if (layout.isSelected) {
                                   // Gson returns a HashMap here, so attachmentId is sent as the
                                   // toString of whatever was stored. A value of "abc" is sent as
                                   // "abc".
                                   val attachment = Gson().fromJson(layout.value, HashMap::class.java)
                                   if (attachment.containsKey("attachmentId")) {
                                       attachmentList.add(attachment["attachmentId"].toString())
                                   }

                                   val layoutContent = JSONObject(layouts[index].content)

                                   // Rebuilt for each selected layout, so the local message shows
                                   // only the last selected attachment, while every attachmentId
                                   // found is sent. The name is the last path segment, for example
                                   // "/files/photo.jpg" gives "photo.jpg".
                                   typeObject = JSONObject(
                                       "{" +
                                               "\"type\":" + "\"" + attachment["type"] + "\"," +
                                               "\"url\":" + "\"" + attachment["path"] + "\"," +
                                               "\"name\":" + "\"" + File(attachment["path"].toString()).name + "\"," +
                                               "\"attachmentId\":" + "\"" + attachment["attachmentId"] + "\"" +
                                               "}")
                               }
                           }

                           // Without any attachmentId nothing is stored or sent.
                           if (attachmentList.isEmpty()) return@launch
                           map["attachments"] = attachmentList
                           map["message"] = ""


                           val _message = ChatUtils.parseMessage(
                               buildMessageParams(message, "ATTACHMENT",typeObject.toString(), "in"),
                               sessionId,
                               appId
                           )

                           CoroutineScope(ioDispatcher).launch(block = ForwardMessageCoroutine(this@ChatViewModel, _message, map))
                       }

                       "input" -> {
                           val layout = chatLayouts.firstOrNull { it.id == layoutId }
                           val value = layout?.value
                           // A missing layout or value is validated as an empty string. If valid,
                           // the typed value is stored as an incoming TEXT message and sent as
                           // "message".
                           if (ZDUtil.inputValidation(value ?: "", type)) {

                               val _layout = chatLayouts.firstOrNull { it.id == layoutId }
                               val data = _layout?.let { it.value } ?: ""
                               val requestMap = HashMap<String, Any?>()

                               _layout?.let {
                                   requestMap["message"] = (it.value)
                               }

                               val _message = ChatUtils.parseMessage(
                                   buildMessageParams(message, "TEXT", JSONObject().put("message", data).toString(), "in"),
                                   sessionId, appId
                               )

                               CoroutineScope(ioDispatcher).launch(block = ForwardMessageCoroutine(this@ChatViewModel, _message, requestMap))
                           } else {
                               // If invalid, an "onError" event sets the chat's status to ERROR,
                               // with ZDUtil's validation message as its text.
                               dispatchEvent(
                                   sessionId, chat.messageId, "onError", hashMapOf("errorMessage" to ZDUtil.validationErrorMessage(value ?: "", type)))
                           }
                       }

                       "location" -> {
                           val layout = chatLayouts.firstOrNull { it.id == layoutId }
                           val value = layout?.value
                           if (ZDUtil.inputValidation(value ?: "", type)) {
                               val _layout = chatLayouts.firstOrNull { it.id == layoutId }
                               val latLng = _layout?.let { it.value } ?: ""
                               val requestMap = HashMap<String, Any?>()

                               _layout?.let { layout ->
                                   requestMap["message"] = (layout.value)
                               }

                               // The value is split on commas; the first part is the latitude and
                               // the last part the longitude. "12.9,77.6" gives 12.9 and 77.6, and
                               // a value without a comma gives the same number for both.
                               val coordinates = latLng.split(",")

                               val locationObject =
                                   "{" +
                                           "\"latitude\":" + "\"" + coordinates.first() + "\"," +
                                           "\"longitude\":" + "\"" + coordinates.last() + "\"" +
                                           "}"


                               val _message = ChatUtils.parseMessage(
                                   buildMessageParams(message,"LOCATION",  locationObject, "in"),
                                   sessionId,
                                   appId
                               )
                               CoroutineScope(ioDispatcher).launch(
                                   block = ForwardMessageCoroutine(this@ChatViewModel, _message, requestMap)
                               )
                           } else {
                               dispatchEvent(
                                   sessionId, chat.messageId, "onError", hashMapOf("errorMessage" to ZDUtil.validationErrorMessage(value ?: "", type)))
                           }
                       }
                       else -> {}
                   }
               }

               "onDatePicked", "onTextChanged", "onSeekBarProgress" -> {
                   // Writes the value from the UI into the INPUT layout object whose id matches
                   // layoutId.
                   val value = requestData["value"].toString()
                   val layoutId = requestData["layoutId"].toString()

                   for ((_layout, layoutObject) in combinedLayouts) {
                       when (_layout.type) {
                           "INPUT" -> {
                               // Layouts of any other type, and INPUT layouts with other ids, are
                               // left unchanged.
                               if (_layout.id == layoutId) layoutObject.value = value
                           }
                       }
                   }

                   // Once the user edits a field, a chat in VALIDATION_ERROR is reset through the
                   // "noError" event.
                   if (message.chat.status == "VALIDATION_ERROR") {
                       dispatchEvent(sessionId, messageId, "noError", hashMapOf())
                   }

                   // Saved on each edit, so the typed value is in the store by the time
                   // "submitChoice" reads chatLayouts.
                   newChatDataStore.updateChatLayout(chatLayouts)
               }

               "onButtonSelection" -> {
                   // requestData["isSelected"] is the button's current state and is negated to
                   // toggle it. "true" becomes false, and any other text, including a missing
                   // value read as "null", becomes true.
                   val selected = !requestData["isSelected"].toString().toBoolean()
                   val buttonId = requestData["buttonId"].toString()
                   for ((_layout, _layoutObject) in combinedLayouts) {
                       when (_layout.type) {
                           "BUTTON", "URL_BUTTON", "IMAGE", "EMOJI", "AUDIO", "VIDEO","CARD" -> {
                               val typeObject = JSONObject(_layout.content)
                               // getString throws a JSONException if the content has no "action",
                               // which ends this coroutine.
                               when (typeObject.getString("action")) {
                                   "SELECT" -> {
                                       if (_layoutObject.id == buttonId) {
                                           _layoutObject.isSelected = selected
                                       }
                                   }

                                   "REPLY" -> {
                                       // A REPLY button acts as a single choice: the pressed
                                       // button takes the new state, and every other REPLY layout
                                       // is deselected.
                                       _layoutObject.isSelected = (_layoutObject.id == buttonId && selected)
                                   }
                               }
                           }
                       }
                   }

                   newChatDataStore.updateChatLayout(chatLayouts)
               }

               "onFileUpload" -> {
                   // Every INPUT layout of the message gets the whole requestData as JSON and is
                   // marked selected. "submitChoice" later reads this back as attachment details.
                   for ((_layout, layoutObject) in combinedLayouts) {
                       when (_layout.type) {
                           "INPUT" -> {
                               val fileDetailsString = Gson().toJson(requestData)
                               layoutObject.value = (fileDetailsString)
                               layoutObject.isSelected = true
                           }
                       }
                   }

                   newChatDataStore.updateChatLayout(chatLayouts)
               }

               "onFileCanceled" -> {
                   // The upload job for this message is cancelled before every layout's value and
                   // selection are cleared.
                   cancelJob(chat.messageId)
                   for ((_, layoutObject) in combinedLayouts) {
                       layoutObject.value = ("")
                       layoutObject.isSelected = false
                   }

                   newChatDataStore.updateChatLayout(chatLayouts)
               }

               "onFileDeleted" -> {
                   for ((_, layoutObject) in combinedLayouts) {
                       layoutObject.value = ("")
                       layoutObject.isSelected = false
                   }
                   newChatDataStore.updateChatLayout(chatLayouts)
               }

               "onMessageSkipped" -> {
                   // An upload still running for the message is cancelled through "onFileCanceled"
                   // before SkipChatCoroutine marks it skipped and tells the server.
                   if (activeJobs.containsKey(messageId)) {
                       dispatchEvent(sessionId, messageId, "onFileCanceled", requestData)
                   }
                   CoroutineScope(ioDispatcher).launch(block = SkipChatCoroutine(chat, this@ChatViewModel, messageId))
               }

                "noError" -> {
                    CoroutineScope(ioDispatcher).launch(block = ChatResetCoroutine(chat, this@ChatViewModel))
                }

               "syncChat" -> {
                   var to = requestData["fromIndex"].toString().toLong()
                   // Asks for up to 50 messages before fromIndex, never starting below 1. A
                   // fromIndex of 120 gives from 70, while 50 or 30 gives 1. A non-numeric
                   // fromIndex makes toLong throw.
                   val from = if (to - 50 <= 0) 1L else to - 50
                   fetchAuthHeaders(ChatPollCallback(this@ChatViewModel, sessionId, from))
               }

               "rateArticle" -> {
                   // The rating text is stored as a reaction and sent as is by
                   // RateMessageCoroutine.
                   val rating = requestData["rating"].toString()

                   CoroutineScope(ioDispatcher).launch(block = RateMessageCoroutine(chat, rating, this@ChatViewModel, messageId))
               }
           }
        }

    }

    /**
     * Keeps the newest messages of the session in messageLiveData and messageListLiveData (on the
     * main thread) as the store changes.
     */
    suspend fun getLastMessageCoroutine() {
        // collectLatest follows the store's flow for the current session. An empty emission is
        // skipped, so the LiveData values keep their last non-empty list.
        newChatDataStore.getLastMessage(currentSessionId, appId).collectLatest {
            if (it.isNotEmpty()) {
                // LiveData.value may only be set on the main thread. The list is copied into a new
                // ArrayList so observers get their own list.
                CoroutineScope(mainDispatcher).launch {
                    messageLiveData.value = it.first()
                    messageListLiveData.value = ArrayList(it)
                }
            }
        }
    }

    companion object {
        /** A session is there (stored or started): its real-time connection starts. */
        @JvmStatic
        fun onSessionCreated(viewModel: ChatViewModel, entity: ZDGCSessionEntity, userId: String) {
            // The userId argument becomes connectSession's sessionId, the key used for PEXLibrary
            // and the message handler.
            viewModel.connectSession(entity, userId)
        }
    }


    /**
     * Once headers are fetched, resends the message's chat with the stored params, using the
     * header map as the request headers.
     */
    class MessageRetryCallback(
        private val viewModel: ChatViewModel,
        private val message: Message,
        private val params: HashMap<String, Any?>
    ) : Function1<HashMap<String, Any>, Unit> {
        override fun invoke(response: HashMap<String, Any>) {
            viewModel.sendChat(message.chat, params, response)
        }
    }

    /**
     * Stores a newly built message and then sends it with params once auth headers arrive.
     */
    class ForwardMessageCoroutine(
        private val viewModel: ChatViewModel,
        private val message: Message,
        private val params: HashMap<String, Any?>
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Inserted before the header fetch, so the reply shows locally while the request is
            // pending.
            viewModel.newChatDataStore.insertMessage(message)
            GCBaseViewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
                viewModel.sendChat(message.chat, params, response)
            }
        }
    }

    /**
     * Same order as ForwardMessageCoroutine, but the only param sent is the text under "message".
     */
    class InsertMessageCoroutine(
        private val viewModel: ChatViewModel,
        private val message: Message,
        private val text: String
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            viewModel.newChatDataStore.insertMessage(message)
            GCBaseViewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
                val params: HashMap<String, Any?> = HashMap()
                params["message"] = text
                viewModel.sendChat(message.chat, params, response)
            }
        }
    }

    /**
     * Marks the chat as failed with the given text. The chat object itself is changed and then
     * written to the store.
     */
    class ChatErrorCoroutine(
        private val chat: Chat,
        private val viewModel: ChatViewModel,
        private val text: String
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            with(chat) {
                status = "ERROR"
                message = text
            }
            viewModel.newChatDataStore.updateChat(chat)
        }
    }

    /**
     * Marks the chat as failing validation. "onTextChanged" and similar events clear this state
     * through "noError".
     */
    class ChatValidationErrorCoroutine(
        private val chat: Chat,
        private val viewModel: ChatViewModel,
        private val text: String
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            with(chat) {
                status = "VALIDATION_ERROR"
                message = text
            }
            viewModel.newChatDataStore.updateChat(chat)
        }
    }

    /**
     * Clears both the status and the message text of the chat, undoing either error state.
     */
    class ChatResetCoroutine(
        private val chat: Chat,
        private val viewModel: ChatViewModel
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            with(chat) {
                status = ""
                message = ""
            }
            viewModel.newChatDataStore.updateChat(chat)
        }
    }

    /**
     * Marks the chat skipped locally and then sends a "skip" request for messageId once headers
     * arrive.
     */
    class SkipChatCoroutine(
        private val chat: Chat,
        private val viewModel: ChatViewModel,
        private val messageId: String
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // This replaces the whole meta value, so any other meta entries on the chat are
            // dropped. The status is also cleared.
            val meta = "[{\"name\":\"GC_SKIPPED\",\"value\":\"true\"}]"
            chat.meta = meta
            chat.status = ""
            viewModel.newChatDataStore.updateChat(chat)

            GCBaseViewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
                // The skip's reply carries nothing to show: the next question comes over the socket.
                val responseHandler = ResponseHandler(SessionErrorListener(viewModel), ResultCallback<ZDGCChat> { })
                (viewModel.remoteDataHandler.target as ZDASAPGCNetworkInterface)
                    .skipChat(
                        hashMapOf<String, Any>(
                            "sessionId" to viewModel.currentSessionId,
                            "appId" to viewModel.appId,
                            "integOrgId" to viewModel.integOrgId,
                            "integOrgType" to viewModel.integOrgType,
                            "messageId" to messageId,
                            "action" to "skip"
                        ),
                        response
                    )
                    .enqueue(responseHandler)
            }
        }
    }

    /**
     * Stores the rating on the chat as meta, replacing any earlier meta, and then sends a "rate"
     * request whose body carries the rating text.
     */
    class RateMessageCoroutine(
        private val chat: Chat,
        private val rating: String,
        private val viewModel: ChatViewModel,
        private val messageId: String
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * The store is updated before the request is sent, so the reaction shows even if the
         * request later fails.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            // A "down" rating is stored as reaction 0, any other rating as 1
            val meta = "[{\"name\":\"REACTION\",\"value\":\"${if (rating == "down") 0 else 1}\"}]"
            chat.meta = meta
            viewModel.newChatDataStore.updateChat(chat)

            GCBaseViewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
                val responseHandler = NetworkConfig.ResponseHandlerFactory.create(SessionErrorListener(viewModel), ResultCallback<Void> { })
                (viewModel.remoteDataHandler.target as ZDASAPGCNetworkInterface)
                    .giveRating(
                        hashMapOf<String, Any>(
                            "sessionId" to viewModel.currentSessionId,
                            "appId" to viewModel.appId,
                            "integOrgId" to viewModel.integOrgId,
                            "integOrgType" to viewModel.integOrgType,
                            "messageId" to messageId,
                            "action" to "rate"
                        ),
                        hashMapOf<String, Any>("rating" to rating),
                        response
                    )
                    .enqueue(responseHandler)
            }
        }
    }

    /**
     * Once headers arrive, sends a "transfer" request with the target in the body. A successful
     * reply goes to HistoryFetchCallback, and errors go to SessionErrorListener.
     */
    class TransferChatCallback(
        private val viewModel: ChatViewModel,
        private val transferTo: String
    ) : Function1<HashMap<String, Any>, Unit> {
        override fun invoke(response: HashMap<String, Any>) {
            val historyCallback = HistoryFetchCallback(viewModel)
            val responseHandler = NetworkConfig.ResponseHandlerFactory.create(SessionErrorListener(viewModel), historyCallback)
            (viewModel.remoteDataHandler.target as ZDASAPGCNetworkInterface)
                .transferChat(
                    hashMapOf<String, Any>(
                        "sessionId" to viewModel.currentSessionId,
                        "appId" to viewModel.appId,
                        "integOrgId" to viewModel.integOrgId,
                        "integOrgType" to viewModel.integOrgType,
                        "action" to "transfer"
                    ),
                    hashMapOf<String, Any>("to" to transferTo),
                    response
                )
                .enqueue(responseHandler)
        }
    }

    /**
     * Sends params for a message that is already stored, without inserting anything. The resend
     * paths use it, because the message is already in the store.
     */
    class MessageUpdateCoroutine(
        private val viewModel: ChatViewModel,
        private val message: Message,
        private val params: HashMap<String, Any?>
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            GCBaseViewModel.fetchAuthHeaders { response: HashMap<String, Any> ->
                viewModel.sendChat(message.chat, params, response)
            }
        }
    }
}
