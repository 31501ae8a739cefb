/*
 * Static community entry points that keep no state: each checks ZohoDeskAPIImpl.checkInit, takes
 * the shared repository through ZDPortalAPI.repository, builds one request object from params, the
 * callback, any ids and, for writes with a body, a JSON conversion of the given map, and hands it
 * either to sendAPI or to sendAuthenticatedAPI. The callback fills two constructor arguments of
 * each request object. Before init a call returns without invoking the callback.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.AddCommentRequest;
import com.zoho.desk.asap.api.repositorys.AddCommunityCommentRepository;
import com.zoho.desk.asap.api.repositorys.AddTopicRequest;
import com.zoho.desk.asap.api.repositorys.CategoryFollowersRepository;
import com.zoho.desk.asap.api.repositorys.CommunityCategoriesRequest;
import com.zoho.desk.asap.api.repositorys.CommunityCategoryRepository;
import com.zoho.desk.asap.api.repositorys.CommunityFollowRepository;
import com.zoho.desk.asap.api.repositorys.CommunityPreferenceRepository;
import com.zoho.desk.asap.api.repositorys.CommunityTopicDetailsRepository;
import com.zoho.desk.asap.api.repositorys.CommunityTopicsRepository;
import com.zoho.desk.asap.api.repositorys.DeleteCommunityAttachmentTask;
import com.zoho.desk.asap.api.repositorys.DeleteTopicCommentRepository;
import com.zoho.desk.asap.api.repositorys.DeleteTopicRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.DownloadTopicAttachmentRepository;
import com.zoho.desk.asap.api.repositorys.DownloadTopicCommentAttachmentTask;
import com.zoho.desk.asap.api.repositorys.DraftTopicsTask;
import com.zoho.desk.asap.api.repositorys.EditCommunityCommentRepository;
import com.zoho.desk.asap.api.repositorys.FollowTopicRepository;
import com.zoho.desk.asap.api.repositorys.FollowedCommunityCategoriesRequest;
import com.zoho.desk.asap.api.repositorys.FollowedTopicsRepository;
import com.zoho.desk.asap.api.repositorys.MostDiscussedTopicsTask;
import com.zoho.desk.asap.api.repositorys.MoveTopicRepository;
import com.zoho.desk.asap.api.repositorys.RelatedArticlesRepository2;
import com.zoho.desk.asap.api.repositorys.SearchTopicsRepository;
import com.zoho.desk.asap.api.repositorys.SingleCommunityCategoryRepository;
import com.zoho.desk.asap.api.repositorys.TopContributorsRequest;
import com.zoho.desk.asap.api.repositorys.TopicCommentsRequest;
import com.zoho.desk.asap.api.repositorys.TopicDetailsRepository;
import com.zoho.desk.asap.api.repositorys.TopicParticipantsRepository;
import com.zoho.desk.asap.api.repositorys.TopicVoteRepository;
import com.zoho.desk.asap.api.repositorys.TopicsByUserRequest;
import com.zoho.desk.asap.api.repositorys.TopicsListTask;
import com.zoho.desk.asap.api.repositorys.UnrepliedTopicsRepository;
import com.zoho.desk.asap.api.repositorys.UpdateTopicCommentRepository;
import com.zoho.desk.asap.api.repositorys.UpdateTopicRepository;
import com.zoho.desk.asap.api.repositorys.UploadCommunityAttachmentTask;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.io.File;
import java.util.HashMap;

/**
 * Community calls: categories, topics and their lists, comments and replies, follow, vote,
 * attachments, users around a topic or category. Reading goes as guest too; writing needs a signed-in
 * user (403 otherwise).
 */
public class ZDPortalCommunityAPI {

    /**
     * Delegates so both API classes reach the same repository lookup with the same context.
     */
    private static DeskBaseAPIRepository repository() {
        return ZDPortalAPI.repository();
    }

    /**
     * The categories list is read through sendAPI, not the authenticated path.
     */
    public static void getCommunityCategories(ZDPortalCallback.CommunityCategoriesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new CommunityCategoriesRequest(repository, params, callback, callback));
        }
    }

    /**
     * Picks the category by id; the permalink variant below has no id argument, so only params can
     * select its category.
     */
    public static void getCommunityCategory(ZDPortalCallback.CommunityCategoryCallback callback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new SingleCommunityCategoryRepository(repository, params, callback, categoryId, callback));
        }
    }

    /**
     * A different request class from getCommunityCategory's, though both report to
     * CommunityCategoryCallback.
     */
    public static void getCommunityCategoryWithPermalink(ZDPortalCallback.CommunityCategoryCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new CommunityCategoryRepository(repository, params, callback, callback));
        }
    }

    /**
     * Although a read, this goes through sendAuthenticatedAPI, as do getFollowedTopics and
     * getTopicDraftsList.
     */
    public static void getFollowedCategories(ZDPortalCallback.CommunityCategoriesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new FollowedCommunityCategoriesRequest(repository, params, callback, callback));
        }
    }

    /**
     * The boolean true selects follow; unFollowCategory passes false to the same request class.
     */
    public static void followCategory(ZDPortalCallback.CommunityFollowCallback callback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new CommunityFollowRepository(repository, params, callback, true, categoryId, callback));
        }
    }

    /**
     * Differs from followCategory only in the false flag.
     */
    public static void unFollowCategory(ZDPortalCallback.CommunityFollowCallback callback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new CommunityFollowRepository(repository, params, callback, false, categoryId, callback));
        }
    }

    /**
     * Takes the id before the callback, unlike most methods here; followers come back through
     * UsersCallback.
     */
    public static void getCategoryFollowers(String categoryId, ZDPortalCallback.UsersCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new CategoryFollowersRepository(repository, params, callback, categoryId, callback));
        }
    }

    /**
     * Preference read with params only, no id.
     */
    public static void getCommunityPreference(ZDPortalCallback.CommunityPreferenceCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new CommunityPreferenceRepository(repository, params, callback, callback));
        }
    }

    /**
     * getTopics, searchTopics and the unreplied, most-discussed and most-popular lists share this
     * shape: sendAPI with params and callback only, the request class alone deciding which list
     * comes back.
     */
    public static void getTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TopicsListTask(repository, params, callback, callback));
        }
    }

    /**
     * This method takes no search text of its own, so params carry whatever the search needs.
     */
    public static void searchTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new SearchTopicsRepository(repository, params, callback, callback));
        }
    }

    public static void getUnrepliedTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new UnrepliedTopicsRepository(repository, params, callback, callback));
        }
    }

    public static void getMostDiscussedTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new MostDiscussedTopicsTask(repository, params, callback, callback));
        }
    }

    public static void getMostPopularTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new CommunityTopicsRepository(repository, params, callback, callback));
        }
    }

    /**
     * Read through sendAuthenticatedAPI, like getFollowedCategories.
     */
    public static void getFollowedTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new FollowedTopicsRepository(repository, params, callback, callback));
        }
    }

    /**
     * The userId is passed into the request alongside params; this read uses sendAPI.
     */
    public static void getTopicsByUser(ZDPortalCallback.CommunityTopicsCallback callback, String userId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TopicsByUserRequest(repository, params, callback, userId, callback));
        }
    }

    public static void getTopicDraftsList(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        // Drafts are read through sendAuthenticatedAPI.
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DraftTopicsTask(repository, params, callback, callback));
        }
    }

    /**
     * By id; getTopicByPermaLink below has no id argument, so only params can select its topic.
     */
    public static void getTopicDetails(ZDPortalCallback.CommunityTopicDetailsCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new CommunityTopicDetailsRepository(repository, params, callback, topicId, callback));
        }
    }

    public static void getTopicByPermaLink(ZDPortalCallback.CommunityTopicDetailsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TopicDetailsRepository(repository, params, callback, callback));
        }
    }

    /**
     * The topic map becomes JSON before the request is built; params stay a separate map also
     * handed to the request, so body fields and params are kept apart.
     */
    public static void addTopic(ZDPortalCallback.CommunityAddTopicCallback callback, HashMap<String, Object> topic, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new AddTopicRequest(repository, params, callback, APIProviderUtil.convertToJson(topic), callback));
        }
    }

    /**
     * Same body conversion as addTopic, with the topic id beside it.
     */
    public static void updateTopic(ZDPortalCallback.CommunityUpdateTopicCallback callback, String topicId, HashMap<String, Object> topic, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new UpdateTopicRepository(repository, params, callback, topicId, APIProviderUtil.convertToJson(topic), callback));
        }
    }

    /**
     * Deletion by topic id alone; success has no payload.
     */
    public static void deleteTopic(ZDPortalCallback.CommunityDeleteTopicCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DeleteTopicRepository(repository, params, callback, topicId, callback));
        }
    }

    /** Moves a draft topic into the category. */
    public static void moveTopic(ZDPortalCallback.CommunityMoveTopicCallback callback, String topicId, String categoryId, HashMap<String, String> params) {
        // The request takes categoryId before topicId, the reverse of this method's parameter
        // order.
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new MoveTopicRepository(repository, params, callback, categoryId, topicId, callback));
        }
    }

    /**
     * Same request class for follow and unfollow, told apart by the boolean; both report through
     * CommunityFollowCallback, which categories use too.
     */
    public static void followTopic(ZDPortalCallback.CommunityFollowCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new FollowTopicRepository(repository, params, callback, true, topicId, callback));
        }
    }

    /**
     * Passes false to the same request class followTopic uses.
     */
    public static void unFollowTopic(ZDPortalCallback.CommunityFollowCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new FollowTopicRepository(repository, params, callback, false, topicId, callback));
        }
    }

    /**
     * Voting carries no body, only the topic id and params, and goes through sendAuthenticatedAPI.
     */
    public static void voteTopic(ZDPortalCallback.CommunityVoteTopicCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new TopicVoteRepository(repository, params, callback, topicId, callback));
        }
    }

    /**
     * Participants, like followers and top contributors, come back through UsersCallback.
     */
    public static void getTopicParticipants(ZDPortalCallback.UsersCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TopicParticipantsRepository(repository, params, callback, topicId, callback));
        }
    }

    /**
     * The id comes before the callback here; the related articles come back through
     * ArticlesCallback.
     */
    public static void getRelatedArticlesWithTopic(String topicId, ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new RelatedArticlesRepository2(repository, params, callback, topicId, callback));
        }
    }

    /**
     * No id: the contributors asked for are chosen by params alone.
     */
    public static void getTopContributors(ZDPortalCallback.UsersCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TopContributorsRequest(repository, params, callback, callback));
        }
    }

    /**
     * Comments of a topic are read with sendAPI and arrive as a plain List.
     */
    public static void getTopicComments(ZDPortalCallback.CommunityTopicCommentsCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new TopicCommentsRequest(repository, params, callback, topicId, callback));
        }
    }

    /**
     * The comment map is converted to JSON first; comment then topic id is the order in both this
     * method and AddCommentRequest, while replies and edits use other request classes.
     */
    public static void addTopicComment(ZDPortalCallback.CommunityAddCommentCallback callback, HashMap<String, Object> comment, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new AddCommentRequest(repository, params, callback, APIProviderUtil.convertToJson(comment), topicId, callback));
        }
    }

    /**
     * The reply is posted with both the topic and the comment id it answers.
     */
    public static void addTopicCommentReply(ZDPortalCallback.CommunityAddCommentCallback callback, HashMap<String, Object> reply, String topicId, String commentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new AddCommunityCommentRepository(repository, params, callback, APIProviderUtil.convertToJson(reply), topicId, commentId, callback));
        }
    }

    /**
     * The request gets commentId before topicId, the reverse of AddCommunityCommentRepository's
     * order for the same two ids.
     */
    public static void editTopicComment(ZDPortalCallback.CommunityUpdateCommentCallback callback, HashMap<String, Object> comment, String topicId, String commentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new EditCommunityCommentRepository(repository, params, callback, APIProviderUtil.convertToJson(comment), commentId, topicId, callback));
        }
    }

    /**
     * Replies are edited with a different request class than comments, taking topicId, commentId
     * and replyId in that order.
     */
    public static void editTopicCommentReply(ZDPortalCallback.CommunityUpdateCommentCallback callback, HashMap<String, Object> reply, String topicId, String commentId, String replyId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new UpdateTopicCommentRepository(repository, params, callback, APIProviderUtil.convertToJson(reply), topicId, commentId, replyId, callback));
        }
    }

    /**
     * One request class serves comments and replies: here the replyId slot is null, while
     * deleteTopicCommentReply fills it; the ids follow the two callback arguments, unlike most
     * requests.
     */
    public static void deleteTopicComment(ZDPortalCallback.CommentDeleteCallback callback, String topicId, String commentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DeleteTopicCommentRepository(repository, params, callback, callback, null, topicId, commentId));
        }
    }

    /**
     * replyId fills the slot deleteTopicComment leaves null; the callback type and success method
     * are the same.
     */
    public static void deleteTopicCommentReply(ZDPortalCallback.CommentDeleteCallback callback, String topicId, String commentId, String replyId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DeleteTopicCommentRepository(repository, params, callback, callback, replyId, topicId, commentId));
        }
    }

    /**
     * checkFileExistanceAndThrowError is given the callback first; the upload is then sent only
     * when the file is non-null and exists, so a missing or null file never reaches
     * sendAuthenticatedAPI.
     */
    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.checkFileExistanceAndThrowError(callback, file);
            if (file != null && file.exists()) {
                repository.sendAuthenticatedAPI(new UploadCommunityAttachmentTask(repository, params, callback, file, callback));
            }
        }
    }

    /**
     * Removal by attachment id alone, without a topic id.
     */
    public static void deleteAttachment(ZDPortalCallback.AttachmentDeleteCallback callback, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAuthenticatedAPI(new DeleteCommunityAttachmentTask(repository, params, callback, attachmentId, callback));
        }
    }

    /**
     * Downloads are reads through sendAPI; the result reaches the callback as an InputStream.
     */
    public static void downloadTopicAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String topicId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new DownloadTopicAttachmentRepository(repository, params, callback, topicId, attachmentId, callback));
        }
    }

    /**
     * Same as the topic download, with the comment id between the topic and attachment ids.
     */
    public static void downloadTopicCommentAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String topicId, String commentId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new DownloadTopicCommentAttachmentTask(repository, params, callback, topicId, commentId, attachmentId, callback));
        }
    }
}
