package com.zoho.desk.asap.api;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.OAuthTokenFetchListener;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import auth.oauth.TokenResult;
import portalserver.PortalServer;

/**
 * Test helper: starts the SDK against the stand-in portal as a host does, and waits for what a call
 * hands its callback.
 */
public final class PortalCalls {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's init against the server; returns once the portal configuration is fetched. */
    public static void init(PortalServer server) throws InterruptedException {
        ZohoDeskPortalSDK.getInstance(context()).initDesk(7L, "app7", server.url());
        for (int i = 0; i < 500 && !ZohoDeskPrefUtil.getInstance(context()).isInitFetchDone(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Runs call with a callback of the given type and waits for the answer: the argument of the
     * success method (its name when it has none), or the ZDPortalException.
     */
    @SuppressWarnings("unchecked")
    public static <C extends ZDPortalCallback, T> T await(Class<C> type, Consumer<C> call) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            if (!method.getName().equals("onProgressUpdate")) {
                answer.complete(args == null ? method.getName() : args[0]);
            }
            return null;
        });
        call.accept(type.cast(callback));
        return (T) answer.get(10, TimeUnit.SECONDS);
    }

    /** A request for a signed-in user, resumed with an OAuth token as the pipeline does once a token arrives. */
    public static void signedIn(DeskBaseAPIRepository.ApiRequest request, String token) {
        request.portalId = ZohoDeskPrefUtil.getInstance(context()).getDeskKey();
        new OAuthTokenFetchListener(request, true, request.portalId).onTokenFetchComplete(new TokenResult(token, 3600_000L));
    }

    public static DeskBaseAPIRepository repository() {
        return DeskBaseAPIRepository.getInstance(context());
    }

    public static <V> HashMap<String, V> map(String... keysAndValues) {
        HashMap<String, V> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}
