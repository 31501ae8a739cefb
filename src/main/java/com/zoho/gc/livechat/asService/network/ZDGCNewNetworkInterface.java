/*
 * Describes, as a Retrofit service, the public chat session API: initiating a session, sending or
 * skipping a message, updating session variables, uploading a file and downloading an attachment.
 * Every call takes query parameters and headers as maps, and initiate, chat and variables also
 * send a map as the request body.
 */
package com.zoho.gc.livechat.asService.network;

import com.zoho.gc.livechat.pojo.ZDGCSession;
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment;

import java.util.HashMap;
import java.util.Hashtable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ZDGCNewNetworkInterface {

    @POST("api/v1/gc/public/initiate")
    Call<ZDGCSession> initiateChat(@QueryMap HashMap<String,Object> params, @Body HashMap<String,Object> requestBodyMap, @HeaderMap HashMap<String, Object> headerMap);

    /**
     * The whole address comes from the url argument, resolved against the base URL only when
     * relative, and the body is returned unparsed.
     */
    @GET
    Call<ResponseBody> downloadAttachment(@Url String url, @QueryMap HashMap<String,Object> params, @HeaderMap HashMap<String, Object> headerMap);

    @POST("api/v1/gc/public/chat")
    Call<Hashtable<String,Object>> sendChat(@QueryMap HashMap<String,Object> params, @Body HashMap<String,Object> body, @HeaderMap HashMap<String, Object> headerMap);

    @POST("api/v1/gc/public/skip")
    Call<Hashtable<String,Object>> skipChat(@QueryMap HashMap<String,Object> params, @HeaderMap HashMap<String, Object> headerMap);

    /**
     * The leading slash makes this resolve from the host root, and Void means no response body is
     * read.
     */
    @POST("/api/v1/gc/public/sessions/variables")
    Call<Void> updateSessionVariables(@QueryMap HashMap<String,Object> params, @Body HashMap<String,Object> body, @HeaderMap HashMap<String, Object> headerMap);


    /**
     * The file travels as the single multipart part, while params and headers still go as query
     * and headers.
     */
    @Multipart
    @POST("api/v1/gc/attachment")
    Call<ZDNewGCAttachment> uploadFile(@Part MultipartBody.Part fileReqBody, @QueryMap HashMap<String,Object> params, @HeaderMap HashMap<String, Object> headerMap);
}
