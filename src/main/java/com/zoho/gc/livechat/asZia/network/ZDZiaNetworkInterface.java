/*
 * Declares a Retrofit service for the public bot-session endpoints: start a session, send a chat
 * message and fetch static resources. Every call takes query and header maps that the caller
 * builds, so these values are set per call rather than fixed by annotations.
 */
package com.zoho.gc.livechat.asZia.network;

import com.zoho.desk.conversation.pojo.resources.ZDResources;
import com.zoho.gc.livechat.pojo.ZDGCSession;

import java.util.HashMap;
import java.util.Hashtable;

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


public interface ZDZiaNetworkInterface {

    @POST("/api/v1/bots/public/sessions/initiate")
    Call<ZDGCSession> initiateChat(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> param,
            @HeaderMap HashMap<String, Object> headerMap);

    /**
     * The reply is parsed into a loosely typed Hashtable rather than a model class, so callers
     * read its fields by key.
     */
    @POST("/api/v1/bots/public/sessions/chat")
    Call<Hashtable<String, Object>> sendChat(@QueryMap HashMap<String, Object> map, @Body HashMap<String, Object> query,
            @HeaderMap HashMap<String, Object> headerMap);

    @GET("/api/v1/bots/public/resources/static")
    Call<ZDResources> getResources(@QueryMap HashMap<String, Object> map, @HeaderMap HashMap<String, Object> headerMap);
}
