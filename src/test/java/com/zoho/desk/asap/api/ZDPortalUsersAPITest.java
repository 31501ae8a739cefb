/*
 * Runs one long scenario of user calls against a PortalServer started for each test. It sets the
 * user, reads the profile and statistics, follows and unfollows, creates and finds a contact,
 * reads help center preferences, runs a global search and finally removes the user.
 * SetUserRequest, started through signedIn, is the step after which the SDK reports a signed-in
 * user, and the user id it stores is reused by the later reads. The follow and unfollow run under
 * the token dave and are checked only through carol's followers count.
 */
package com.zoho.desk.asap.api;

import static com.zoho.desk.asap.api.PortalCalls.await;
import static com.zoho.desk.asap.api.PortalCalls.context;
import static com.zoho.desk.asap.api.PortalCalls.map;
import static com.zoho.desk.asap.api.PortalCalls.repository;
import static com.zoho.desk.asap.api.PortalCalls.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.repositorys.ContactByEmailTask;
import com.zoho.desk.asap.api.repositorys.CreateContactRepository;
import com.zoho.desk.asap.api.repositorys.SetUserRequest;
import com.zoho.desk.asap.api.repositorys.UserFollowRepository;
import com.zoho.desk.asap.api.response.ASAPCommunityUser;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.response.ASAPUserStatistics;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ZDPortalUsersAPITest {
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        PortalCalls.init(server);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void profileUsersAndContacts() throws Exception {
        // The set-user callback's success method takes no arguments, so await returns its name,
        // and afterwards the preferences hold carol's user id.
        assertEquals("onUserSetSuccess", await(ZDPortalCallback.SetUserCallback.class,
                cb -> signedIn(new SetUserRequest(repository(), cb, cb), "carol")));
        assertTrue(ZohoDeskPortalSDK.getInstance(context()).isUserSignedIn());
        String carol = ZohoDeskPrefUtil.getInstance(context()).getCurrentUserID();

        ASAPCommunityUser user = await(ZDPortalCallback.CommunityUserCallback.class, cb -> ZDPortalUsersAPI.getUserDetails(carol, cb, null));
        // The server names each user as "User " followed by their id.
        assertEquals("User " + carol, user.getName());
        // Following and then unfollowing is checked through the followers count, which must rise
        // to one and fall back to zero, while the follow answers themselves are ignored.
        await(ZDPortalCallback.CommunityFollowCallback.class, cb -> signedIn(new UserFollowRepository(repository(), null, cb, true, carol, cb), "dave"));
        ASAPUserStatistics statistics = await(ZDPortalCallback.UserStatisticsCallback.class, cb -> ZDPortalUsersAPI.getUserStatistics(carol, cb, null));
        assertEquals("1", statistics.getFollowersCount());
        await(ZDPortalCallback.CommunityFollowCallback.class, cb -> signedIn(new UserFollowRepository(repository(), null, cb, false, carol, cb), "dave"));
        statistics = await(ZDPortalCallback.UserStatisticsCallback.class, cb -> ZDPortalUsersAPI.getUserStatistics(carol, cb, null));
        assertEquals("0", statistics.getFollowersCount());

        JsonObject contact = APIProviderUtil.convertToJson(map("lastName", "Eve", "email", "eve@portal.test"));
        await(ZDPortalCallback.ASAPContactCallback.class, cb -> signedIn(new CreateContactRepository(repository(), null, cb, contact, cb), "carol"));
        ASAPContact found = await(ZDPortalCallback.ASAPContactCallback.class,
                cb -> signedIn(new ContactByEmailTask(repository(), null, cb, "eve@portal.test", cb), "carol"));
        // The contact found by email must match the last stored contact record, which is the one
        // created just above.
        assertEquals(server.records("contacts").get(server.records("contacts").size() - 1).get("id").getAsString(), found.getId());

        HCPreferences preferences = await(ZDPortalCallback.HCPrefCallback.class, cb -> ZDPortalAPI.getHelpCenterPreferences(cb, null));
        assertTrue(preferences.getPreferences().isArticleAuthorInfoVisible());
        // The global search is called on the repository directly and answers with raw JSON, whose
        // data array must hold exactly one match for plan.
        JsonObject results = await(ZDPortalCallback.GlobalSearchCallback.class, cb -> repository().globalSearch(cb, map("searchStr", "plan")));
        assertEquals(1, results.getAsJsonArray("data").size());

        // The AtomicBoolean lets the lambda record that it ran. The check right after removeUser
        // expects the registered contract to have been invoked before removeUser returned.
        AtomicBoolean cleared = new AtomicBoolean();
        ZohoDeskAPIImpl.getInstance().registerClearDataContract(c -> cleared.set(true));
        ZohoDeskAPIImpl.getInstance().removeUser();
        assertTrue(cleared.get());
        assertFalse(ZohoDeskPortalSDK.getInstance(context()).isUserSignedIn());
    }
}
