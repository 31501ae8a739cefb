/*
 * Checks SDK start-up from end to end against a PortalServer that is started before each test and
 * closed after it. The init-success contract is registered before PortalCalls.init, so the latch
 * can count down as soon as init reports success. After the wait, the test reads the stored desk
 * key, domain, locales and KB visibility. It then makes one KB call, whose success shows that the
 * key is carried. Finally it checks that the first request the server logged was the configuration
 * fetch.
 */
package com.zoho.desk.asap.api;

import static com.zoho.desk.asap.api.PortalCalls.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ZohoDeskPortalSDKTest {
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void initFetchesTheConfigurationAndLaterCallsCarryTheDeskKey() throws Exception {
        CountDownLatch synced = new CountDownLatch(1);
        // Registered before init so the countdown cannot be missed; await returns false, failing
        // the assertion, if it does not fire within 5 seconds.
        ZohoDeskAPIImpl.getInstance(context()).registerInitSuccessContract(c -> synced.countDown());

        PortalCalls.init(server);

        assertTrue(synced.await(5, TimeUnit.SECONDS));
        ZohoDeskPrefUtil prefs = ZohoDeskPrefUtil.getInstance(context());
        assertEquals(server.deskKey, prefs.getDeskKey());
        assertEquals(server.url(), ZohoDeskAPIImpl.getDomainFromResponse(context()));
        assertEquals("English", prefs.getLocales().get(0).getName());
        assertTrue(prefs.isKBVisisble());
        // the stand-in answers 400 to a call without the desk key as portalId
        Object categories = PortalCalls.await(ZDPortalCallback.KBCategoriesCallback.class,
                cb -> ZDPortalKBAPI.getKBRootCategories(cb, null));
        assertTrue(categories instanceof com.zoho.desk.asap.api.response.KBCategoriesList);
        // Index 0 is the first request the server recorded, so the configuration fetch must have
        // come before the KB call.
        assertEquals("GET /portal/api/web/mobileapp", server.requests.get(0));
    }
}
