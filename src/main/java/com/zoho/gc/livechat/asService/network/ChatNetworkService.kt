/*
 * Implements GcNetworkCalls by turning each call into a request on ZDGCNewNetworkInterface and
 * enqueueing it, so results arrive asynchronously through the given ResponseHandler. Callers
 * supply the path, body and header maps. fetchSession and sendMessage write the session id into
 * the caller's URL map, which changes that map in place. uploadAttachment builds a multipart
 * request from the file and returns the enqueued Call to the caller.
 */
package com.zoho.gc.livechat.asService.network

import com.zoho.gc.livechat.GCBaseViewModel
import com.zoho.gc.livechat.network.ProgressFileRequestBody
import com.zoho.gc.livechat.network.ResponseHandler
import com.zoho.gc.livechat.pojo.ZDGCSession
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment
import okhttp3.MultipartBody
import retrofit2.Call
import java.util.Hashtable
import java.io.File
import java.util.HashMap

/**
 * Network Interface Implementation
 */
internal class ChatNetworkService(private val networkInterface: ZDGCNewNetworkInterface) :
    GcNetworkCalls {

    override fun initiate(networkCallBack: ResponseHandler<ZDGCSession>,
                          pathParams:HashMap<String,Any>,
                          bodyParams:HashMap<String,Any>,
                          headerMap: HashMap<String, Any>
    ) {
        networkInterface.initiateChat(pathParams, bodyParams,headerMap).enqueue(networkCallBack)
    }

    override fun fetchSession(
        handler: ResponseHandler<Hashtable<String, Any>>,
        sessionId: String,
        urlParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        // Overwrites any sessionId entry the caller already put in the map. This request goes
        // through skipChat on the interface.
        urlParams["sessionId"] = sessionId
        networkInterface.skipChat(urlParams,headerMap).enqueue(handler)
    }

    override fun sendMessage(handler: ResponseHandler<Hashtable<String, Any>>,
                             sessionId: String, urlParams: HashMap<String, Any>, bodyParams: HashMap<String, Any>,  headerMap: HashMap<String, Any>) {
        urlParams["sessionId"] = sessionId
        networkInterface.sendChat(urlParams,bodyParams, headerMap).enqueue(handler)
    }

    override fun uploadAttachment(handler: ResponseHandler<ZDNewGCAttachment>,
                                         orgId: String,
                                         sessionId: String,
                                         attachment: File,
                                         urlParams: HashMap<String, Any>,
                                         listener: GCBaseViewModel.FileUploadProgressListener,
    headerMap: HashMap<String, Any>):Call<ZDNewGCAttachment> {
        // The fixed fields are put in first, so putAll lets an urlParams entry with the same key,
        // such as sessionId, replace them.
        val bodyMap = hashMapOf<String, Any>()
        bodyMap["sessionId"] = sessionId
        bodyMap["orgId"] = orgId
        bodyMap["attachmentType"] = "inference"
        bodyMap.putAll(urlParams)
        // The file is wrapped together with the progress listener and sent as the form part named
        // "file", under the file's own name.
        val contentUri = ProgressFileRequestBody(attachment, listener)
        val multiPartObj: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", attachment.name, contentUri)
        val call =networkInterface.uploadFile(multiPartObj,bodyMap,headerMap)
        call.enqueue(handler)
        return call

    }
}
