/*
 * Builds the OkHttp client setup shared by the SDK's calls. It sets basic logging through the SDK
 * logger, a 5 MB disk cache when a cache directory is known, and two-minute connect, read and
 * write timeouts. An interceptor adds user-agent, referer and service headers to each request. The
 * builder is returned unbuilt, so callers can add more before calling build.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import deviceutil.ASAPDeviceInfoUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ZohoNetworkProvider {

    public static OkHttpClient.Builder getClientBuilder() {
        // Log lines go to ZohoDeskPortalSDK.Logger.checkAndLogMessage instead of the interceptor's
        // default logger.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(message);
        });
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.setLevel(level);


        Cache cache = null;
        // Without a cache directory, cache stays null, and builder.cache(null) leaves response
        // caching off.
        if (ZohoDeskAPIImpl.getNetworkCacheDir() != null) {
            // 5 * 1024 * 1024 is 5,242,880 bytes of cache.
            cache = new Cache(ZohoDeskAPIImpl.getNetworkCacheDir(), 5 * 1024 * 1024);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(2L, TimeUnit.MINUTES);
        builder.readTimeout(2L, TimeUnit.MINUTES);
        builder.writeTimeout(2L, TimeUnit.MINUTES);
        builder.cache(cache);

        // Logging is added before the header interceptor, so it sees each request before those
        // headers are added; at BASIC level only request and response lines are logged.
        builder.addInterceptor(loggingInterceptor);
        builder.addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = new Request.Builder(original);
                // Headers are added in order, so if one value is rejected, the headers before it
                // stay and the ones after it are skipped.
                try {
                    requestBuilder.addHeader("user-agent", ASAPDeviceInfoUtil.getUserAgent());
                    requestBuilder.addHeader("referer", APIProviderUtil.getReferer());
                    requestBuilder.addHeader("X-ZOHO-SERVICE", "asap-android");
                } catch (IllegalArgumentException e) {
                    // a rejected header value leaves the request without that header
                }
                return chain.proceed(requestBuilder.build());
            }
        });

        return builder;
    }


}
