/*
 * Retrofit call that fetches the portal's ASAP configuration with a GET to web/mobileapp, using
 * the given map as query parameters.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPConfiguration;

import java.util.Map;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ZohoDeskInitNetworkInterface {

    @GET("web/mobileapp")
    Call<ASAPConfiguration> getASAPConfig(@QueryMap Map<String, String> params);
}
