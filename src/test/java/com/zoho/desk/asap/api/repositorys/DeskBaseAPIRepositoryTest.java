/*
 * Exercises the error codes a portal call reports through its callback. Each test starts the SDK
 * itself, either against a PortalServer closed by try-with-resources or against a bare JDK
 * HttpServer on a loopback port. It then issues one call and checks the ZDPortalException error
 * code. The codes are 101 with no active network, 103 for a body that is not the expected JSON,
 * and 403 for a user-only call made without a token. A call open to guests still succeeds in that
 * last case.
 */
package com.zoho.desk.asap.api.repositorys;

import static com.zoho.desk.asap.api.PortalCalls.await;
import static com.zoho.desk.asap.api.PortalCalls.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.zoho.desk.asap.api.PortalCalls;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalKBAPI;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.DeskUserProfile;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import portalserver.PortalServer;

/** The error paths every request goes through (ApiRequest.run, sendWithToken, ResponseCallback). */
@RunWith(RobolectricTestRunner.class)
public class DeskBaseAPIRepositoryTest {

    @Test
    public void withoutNetworkTheCallbackHearsCode101Once() throws Exception {
        try (PortalServer server = PortalServer.start()) {
            // Setting the shadow ConnectivityManager's active network to null makes the device
            // look offline before init runs.
            Shadows.shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ZohoDeskPortalSDK.getInstance(context()).initDesk(7L, "app7", server.url());
            // Collects every callback invocation, with 0 marking a success, so the assertion
            // proves there was exactly one call and that it went to onException.
            List<Integer> codes = new ArrayList<>();
            ZDPortalKBAPI.getArticlesList(new ZDPortalCallback.ArticlesCallback() {
                @Override
                public void onArticlesDownloaded(KBArticlesList articlesList) {
                    codes.add(0);
                }

                @Override
                public void onException(ZDPortalException exception) {
                    codes.add(exception.getErrorCode());
                }
            }, null);
            // Checked right after the call with no wait, so the offline failure is expected before
            // getArticlesList returns; a second report would make the list [101, 101].
            assertEquals(List.of(101), codes);
        }
    }

    @Test
    public void aBodyThatIsNotTheExpectedJsonIsCode103() throws Exception {
        // Port 0 lets the OS pick a free port; the URL is built from the bound port and also
        // handed to initDesk as the portal address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            // Only the configuration path gets JSON, carrying a desk key and the server's own URL
            // as domain, so init completes; every other path gets an HTML page with status 200.
            String body = exchange.getRequestURI().getPath().endsWith("web/mobileapp")
                    ? "{\"deskKey\":\"k1\",\"domain\":\"" + url + "\"}" : "<html>maintenance</html>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count rather than the character count, since UTF-8 may encode
            // one character as several bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            ZohoDeskPortalSDK.getInstance(context()).initDesk(7L, "app7", url);
            ZDPortalException exception = await(ZDPortalCallback.ArticlesCallback.class, cb -> ZDPortalKBAPI.getArticlesList(cb, null));
            assertEquals(103, exception.getErrorCode());
        } finally {
            // Delay 0 stops the server at once; it sits in finally so a failed assertion still
            // frees the port.
            server.stop(0);
        }
    }

    @Test
    public void aCallForAUserIs403WithoutAToken() throws Exception {
        try (PortalServer server = PortalServer.start()) {
            PortalCalls.init(server);
            ZDPortalException guest = await(ZDPortalCallback.TicketsCallback.class, cb -> ZDPortalTicketsAPI.getTicketsList(cb, null));
            assertEquals(403, guest.getErrorCode());
            // a stored user whose token can't be had: the same, while calls open to guests still go
            DeskUserProfile profile = new com.google.gson.Gson().fromJson("{\"id\":\"42\",\"name\":\"Kim\"}", DeskUserProfile.class);
            ZohoDeskPrefUtil.getInstance(context()).setUserPref(profile);
            ZDPortalException user = await(ZDPortalCallback.TicketsCallback.class, cb -> ZDPortalTicketsAPI.getTicketsList(cb, null));
            assertEquals(403, user.getErrorCode());
            // The 403 comes without a tickets request ever reaching the server, so the refusal
            // happens before sending.
            assertFalse(server.requests.contains("GET /portal/api/tickets"));
            // await returns either the callback's result or its exception, so instanceof
            // KBArticlesList shows the guest-open call succeeded despite the stored user.
            assertTrue(await(ZDPortalCallback.ArticlesCallback.class, cb -> ZDPortalKBAPI.getArticlesList(cb, null)) instanceof KBArticlesList);
        }
    }
}
