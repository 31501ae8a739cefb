package com.zoho.gc.livechat.asService.network

import com.zoho.gc.livechat.BaseChatViewModel
import com.zoho.gc.livechat.network.ProgressFileRequestBody
import com.zoho.gc.livechat.network.ResponseHandler
import fg.w_2
import java.io.File
import java.util.HashMap

/**
 * Network Interface Implementation
 */
internal class ChatNetworkService(private val networkInterface: ZDGCNewNetworkInterface) :
    GcNetworkCalls {

    override fun initiate(networkCallBack: ResponseHandler,
                          pathParams:HashMap<String,Any>,
                          bodyParams:HashMap<String,Any>,
                          headerMap: HashMap<String, Any>
    ) {
        networkInterface.initiateChat(pathParams, bodyParams,headerMap).y(networkCallBack)
    }

    override fun fetchSession(
        handler: ResponseHandler,
        sessionId: String,
        urlParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        // This writes into the caller's map, so that map keeps the sessionId entry afterwards. An
        // existing "sessionId" value is overwritten.
        urlParams["sessionId"] = sessionId
        networkInterface.skipChat(urlParams,headerMap).y(handler)
    }

    override fun sendMessage(handler: ResponseHandler,
                             sessionId: String, urlParams: HashMap<String, Any>, bodyParams: HashMap<String, Any>,  headerMap: HashMap<String, Any>) {
        // Like fetchSession, this mutates the caller's urlParams map.
        urlParams["sessionId"] = sessionId
        networkInterface.sendChat(urlParams,bodyParams, headerMap).y(handler)
    }

    override fun uploadAttachment(handler: ResponseHandler,
                                         orgId: String,
                                         sessionId: String,
                                         attachment: File,
                                         urlParams: HashMap<String, Any>,
                                         listener: BaseChatViewModel.FileUploadProgressListener,
    headerMap: HashMap<String, Any>):rh.b_2 {
        // The fixed keys go in before putAll, so a urlParams entry named "sessionId", "orgId" or
        // "attachmentType" replaces them.
        val bodyMap = hashMapOf<String, Any>()
        bodyMap["sessionId"] = sessionId
        bodyMap["orgId"] = orgId
        bodyMap["attachmentType"] = "inference"
        bodyMap.putAll(urlParams)
        // Wrapping the file with the listener lets upload progress be reported through it.
        val contentUri = ProgressFileRequestBody(attachment, listener)
        val multiPartObj: w_2.c_2 =
            w_2.c_2.b(attachment.name, contentUri)
        val call =networkInterface.uploadFile(multiPartObj,bodyMap,headerMap)
        call.y(handler)
        // The call is returned after the handler is attached, so the caller keeps a reference to
        // the running upload.
        return call

    }
}
