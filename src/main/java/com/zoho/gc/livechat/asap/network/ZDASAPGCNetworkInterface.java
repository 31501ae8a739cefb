/*
 * Retrofit service for the live chat backend. All but two calls hit the same imtalk.do path, so
 * they differ only in the query, body and header contents the caller supplies and in the response
 * type each one declares. downloadAttachment fetches whatever full URL it is given, and
 * sendChatMeta posts to an actions path scoped by app id. The paths have no leading slash, so
 * Retrofit resolves them relative to the base URL's path.
 */
package com.zoho.gc.livechat.asap.network;

import com.zoho.desk.conversation.pojo.resources.ZDResources;
import com.zoho.desk.conversation.pojo.resources.ZDTimeZone;
import com.zoho.gc.livechat.pojo.ZDGCChat;
import com.zoho.gc.livechat.pojo.ZDGCConversation;
import com.zoho.gc.livechat.pojo.ZDGCFile;
import com.zoho.gc.livechat.pojo.ZDGCSession;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;


public interface ZDASAPGCNetworkInterface {

    /**
     * No body is sent; the query and header maps carry the whole request, as they also do for
     * skipChat.
     */
    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCConversation> getConversation(@QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);

    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCSession> initiateChat(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> param, @HeaderMap HashMap<String, Object> headerMap);

    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCChat> sendChat(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> query, @HeaderMap HashMap<String, Object> headerMap);

    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCChat> skipChat(@QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);

    /**
     * transferChat and sendChatWithDynamic reply with loosely typed Hashtables, so callers read
     * the fields by key.
     */
    @POST("imapi/integrations/imtalk.do")
    Call<Hashtable<String, Object>> transferChat(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> query, @HeaderMap HashMap<String, Object> headerMap);

    @POST("imapi/integrations/imtalk.do")
    Call<Hashtable<String, Object>> sendChatWithDynamic(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> query, @HeaderMap HashMap<String, Object> headerMap);

    @Multipart
    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCFile> uploadFile(@Part MultipartBody.Part part, @QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);

    @GET
    Call<ResponseBody> downloadAttachment(@Url String url, @QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);

    /**
     * Call<Void> ignores the response body, so the caller learns only whether the request
     * succeeded.
     */
    @POST("imapi/integrations/imtalk.do")
    Call<Void> giveRating(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> query, @HeaderMap HashMap<String, Object> headerMap);

    @GET("imapi/integrations/imtalk.do")
    Call<ZDResources> getResources(@QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);

    @GET("imapi/integrations/imtalk.do")
    Call<ZDTimeZone> getTimeZone(@QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);

    /**
     * The first argument fills the {app_id} path segment, which Retrofit URL-encodes before
     * sending.
     */
    @POST("api/v1/chat/{app_id}/actions")
    Call<JSONObject> sendChatMeta(@Path("app_id") String str, @QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> hashMap, @HeaderMap HashMap<String, Object> headerMap);
}
