/*
 * Describes, as a Retrofit service, the lookups for widget and flow embed info, static resources
 * and the time zone. Every call takes its query parameters and headers as maps, and the ZDGCInfo
 * results carry the server URL that GcInfoCallback reads.
 */
package com.zoho.gc.livechat.asService.network;

import com.zoho.desk.conversation.pojo.resources.ZDGCBOT;
import com.zoho.desk.conversation.pojo.resources.ZDTimeZone;
import com.zoho.gc.livechat.pojo.ZDGCInfo;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Paths without a leading slash resolve under the base URL's path, while the resources path begins
 * with a slash and so resolves from the host root.
 */
public interface ZDGCInfoNetworkInterface {

    // Get BOT info
    @GET("api/v1/gc/widgets/{botId}/embed")
    Call<ZDGCInfo> getBotInfo(@Path("botId") String str, @QueryMap HashMap<String, Object> hashMap, @HeaderMap HashMap<String, Object> hashMap2);

    // Get Flow info
    @GET("api/v1/gc/flows/{flowId}/embed")
    Call<ZDGCInfo> getFlowInfo(@Path("flowId") String str, @QueryMap HashMap<String, Object> hashMap, @HeaderMap HashMap<String, Object> hashMap2);


    /*
     * API to get resource's
     * */
    @GET("/api/v1/gc/resources/static")
    Call<ZDGCBOT> getResources(@QueryMap HashMap<String, Object> hashMap, @HeaderMap HashMap<String, Object> hashMap2);

    // Get timezone
    @GET("imapi/integrations/imtalk.do")
    Call<ZDTimeZone> getTimeZone(@QueryMap HashMap<String, Object> hashMap, @HeaderMap HashMap<String, Object> hashMap2);
}
