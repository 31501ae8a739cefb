/*
 * Drives the community API end to end against a fresh PortalServer for each test. It reads
 * categories and preferences, then, as signed-in users, creates a topic, a comment, a reply, an
 * edit, a vote and a follow. Finally it reads the topic back and checks the counters and lists
 * those writes produced. Every step blocks in PortalCalls.await until its callback answers, so the
 * steps run strictly in order and later requests take their ids from earlier answers. Writes are
 * built as repository requests and started through signedIn with a user token, while reads go
 * through the static ZDPortalCommunityAPI methods.
 */
package com.zoho.desk.asap.api;

import static com.zoho.desk.asap.api.PortalCalls.await;
import static com.zoho.desk.asap.api.PortalCalls.map;
import static com.zoho.desk.asap.api.PortalCalls.repository;
import static com.zoho.desk.asap.api.PortalCalls.signedIn;
import static org.junit.Assert.assertEquals;

import com.zoho.desk.asap.api.repositorys.AddCommentRequest;
import com.zoho.desk.asap.api.repositorys.AddCommunityCommentRepository;
import com.zoho.desk.asap.api.repositorys.AddTopicRequest;
import com.zoho.desk.asap.api.repositorys.DeleteTopicCommentRepository;
import com.zoho.desk.asap.api.repositorys.EditCommunityCommentRepository;
import com.zoho.desk.asap.api.repositorys.FollowTopicRepository;
import com.zoho.desk.asap.api.repositorys.TopicVoteRepository;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.response.CommunityPreference;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.APIProviderUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ZDPortalCommunityAPITest {
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        // init polls up to 500 times at 10 ms, so setup waits at most about five seconds for the
        // configuration fetch, and it returns even if the fetch has not finished.
        PortalCalls.init(server);
    }

    @After
    public void stopServer() {
        // Closing in @After rather than at the end of the test still runs when an assertion fails,
        // so a failed test does not leave its server open.
        server.close();
    }

    @Test
    public void topicsCommentsVotesAndFollowsAreServedBack() throws Exception {
        // The first category and the first topic type from these two reads feed the topic creation
        // below, so the server's seed data must hold at least one of each.
        CommunityCategoriesList categories = await(ZDPortalCallback.CommunityCategoriesCallback.class,
                cb -> ZDPortalCommunityAPI.getCommunityCategories(cb, null));
        String categoryId = categories.getData().get(0).getId();
        CommunityPreference preference = await(ZDPortalCallback.CommunityPreferenceCallback.class,
                cb -> ZDPortalCommunityAPI.getCommunityPreference(cb, null));
        String type = preference.getTopicTypes().get(0);

        // The same proxy is passed as both callback arguments, so whichever one the request
        // invokes completes the await. signedIn then runs the request as alice, the way the
        // pipeline does once a token has arrived.
        CommunityTopic topic = await(ZDPortalCallback.CommunityAddTopicCallback.class, cb -> signedIn(new AddTopicRequest(repository(), null, cb,
                APIProviderUtil.convertToJson(map("subject", "Dark mode", "content", "Please", "type", type, "categoryId", categoryId)), cb), "alice"));
        String topicId = topic.getId();
        // bob comments and alice replies, so the topic ends up with two distinct participants,
        // which the participant check below relies on.
        CommunityTopicComment comment = await(ZDPortalCallback.CommunityAddCommentCallback.class, cb -> signedIn(new AddCommentRequest(
                repository(), null, cb, APIProviderUtil.convertToJson(map("content", "Yes")), topicId, cb), "bob"));
        // Passing comment.getId() nests this reply under bob's comment, which is why
        // getTopicComments later finds it in the first comment's getReplies().
        CommunityTopicComment reply = await(ZDPortalCallback.CommunityAddCommentCallback.class, cb -> signedIn(new AddCommunityCommentRepository(repository(), null, cb,
                APIProviderUtil.convertToJson(map("content", "Agreed")), topicId, comment.getId(), cb), "alice"));
        // Here the comment id comes before the topic id, the reverse of the order the add requests
        // above take.
        CommunityTopicComment edited = await(ZDPortalCallback.CommunityUpdateCommentCallback.class, cb -> signedIn(new EditCommunityCommentRepository(
                repository(), null, cb, APIProviderUtil.convertToJson(map("content", "Yes please")), comment.getId(), topicId, cb), "bob"));
        assertEquals("Yes please", edited.getContent());
        // The answers to the vote and the follow are discarded, and their effect is checked only
        // through the counts in the topic details below.
        await(ZDPortalCallback.CommunityVoteTopicCallback.class, cb -> signedIn(new TopicVoteRepository(repository(), null, cb, topicId, cb), "bob"));
        await(ZDPortalCallback.CommunityFollowCallback.class, cb -> signedIn(new FollowTopicRepository(repository(), null, cb, true, topicId, cb), "bob"));

        DeskTopicsList topics = await(ZDPortalCallback.CommunityTopicsCallback.class,
                cb -> ZDPortalCommunityAPI.getTopics(cb, map("categoryId", categoryId)));
        assertEquals(topicId, topics.getData().get(0).getId());
        CommunityTopic details = await(ZDPortalCallback.CommunityTopicDetailsCallback.class,
                cb -> ZDPortalCommunityAPI.getTopicDetails(cb, topicId, null));
        // Counts come back as strings: one vote from bob, two comments because bob's comment and
        // alice's reply are counted together, and one follower.
        assertEquals("1", details.getLikeCount());
        assertEquals("2", details.getCommentCount());
        assertEquals("1", details.getFollowersCount());
        List<CommunityTopicComment> comments = await(ZDPortalCallback.CommunityTopicCommentsCallback.class,
                cb -> ZDPortalCommunityAPI.getTopicComments(cb, topicId, null));
        assertEquals("Agreed", comments.get(0).getReplies().get(0).getContent());
        ASAPUsersList participants = await(ZDPortalCallback.UsersCallback.class,
                cb -> ZDPortalCommunityAPI.getTopicParticipants(cb, topicId, null));
        assertEquals(2, participants.getData().size());
        DeskTopicsList discussed = await(ZDPortalCallback.CommunityTopicsCallback.class,
                cb -> ZDPortalCommunityAPI.getMostDiscussedTopics(cb, null));
        // Only one topic exists, so it must head the most discussed list.
        assertEquals("Dark mode", discussed.getData().get(0).getSubject());

        // The delete callback's success method takes no arguments, so await returns its method
        // name. This request takes the callback twice before the ids, then the reply, topic and
        // parent comment ids in that order.
        assertEquals("onCommentDeleted", await(ZDPortalCallback.CommentDeleteCallback.class, cb -> signedIn(
                new DeleteTopicCommentRepository(repository(), null, cb, cb, reply.getId(), topicId, comment.getId()), "alice")));
        // Deleting the reply brings the topicComments records from two down to one, which shows
        // the reply was stored alongside its parent comment.
        assertEquals(1, server.records("topicComments").size());
    }
}
