/*
 * Declares the HTTP endpoints of a help-desk REST service as Retrofit methods, covering
 * departments and products, knowledge-base articles, community topics and users, tickets, profile
 * data, and attachment uploads and downloads. Retrofit builds an implementation of the interface
 * at runtime. Each method returns an unexecuted Call that sends nothing until execute() or
 * enqueue() is invoked, and a Call can run only once unless it is cloned. Relative paths resolve
 * against the base URL of the Retrofit instance that creates the implementation. Request bodies
 * and typed responses pass through that instance's converters, while ResponseBody results come
 * back raw.
 */
package com.zoho.desk.asap.api;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.response.ASAPAccounts;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.response.ASAPBadges;
import com.zoho.desk.asap.api.response.ASAPCommunityUser;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.response.ASAPScoreBoards;
import com.zoho.desk.asap.api.response.ASAPUserStatistics;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.response.ArticleCommentsList;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.response.CommunityPreference;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.response.CommunityTrendsList;
import com.zoho.desk.asap.api.response.DepartmentsList;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.response.DeskUserProfile;
import com.zoho.desk.asap.api.response.DeskUserProfileWrapper;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.response.KBCategoriesList;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList;
import com.zoho.desk.asap.api.response.LayoutRulesList;
import com.zoho.desk.asap.api.response.Layouts;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.response.TicketFieldsList;
import com.zoho.desk.asap.api.response.TicketForm;
import com.zoho.desk.asap.api.response.TicketResolution;
import com.zoho.desk.asap.api.response.TicketTemplate;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.response.TicketThreads;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.response.ValidationRulesList;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Holds no state of its own: the query map, path ids, body and header values all arrive as
 * arguments on each call, so one generated instance can serve every request against the same base
 * URL.
 */
public interface ZohoDeskNetworkInterface {
	
	/**
	 * The query map is appended to the URL as key=value pairs. Retrofit throws
	 * IllegalArgumentException for a null map or for a null key or value inside it, so callers
	 * drop absent parameters instead of putting null into the map.
	 */
	@GET("departments")
	public Call<DepartmentsList> getDepartments(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Both product methods return ProductsList, so one parser serves a plain listing and a search;
	 * only the path and the query map differ.
	 */
	@GET("products")
	public Call<ProductsList> getProducts(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * The search criteria can travel only in the query map, because the method has no other input
	 * besides the Authorization header.
	 */
	@GET("products/search")
	public Call<ProductsList> searchProducts(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Also sends a featureFlags header. When featureFlags is null, Retrofit leaves that header out
	 * entirely rather than sending an empty value; the same applies to authHeader.
	 */
	@GET("ticketsFields")
	public Call<TicketFieldsList> getTicketFields(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader, @retrofit2.http.Header("featureFlags") String featureFlags);
	
	
	/**
	 * Layouts are listed under the myLayouts path, and the returned list depends only on the query
	 * map and the authorization sent.
	 */
	@GET("myLayouts")
	public Call<Layouts> getLayouts(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Returns the top-level categories. The kbRootCategories/{categId}/categoryTree path below
	 * takes a root category id to fetch that category's subtree.
	 */
	@GET("kbRootCategories")
	public Call<KBCategoriesList> getKRootCategories(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	/**
	 * categId is URL-encoded into a single path segment, so a slash or question mark inside it is
	 * escaped instead of changing the path. A null id makes Retrofit throw before any request is
	 * built.
	 */
	@GET("kbRootCategories/{categId}/categoryTree")
	public Call<KBCategory> getKBCategoriesTree(@Path("categId") String categId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * The leading slash makes Retrofit resolve this path from the host root and discard any path
	 * in the base URL. The request therefore always reaches /portal/api/... on that host, whatever
	 * prefix the other methods use. The permalink can only be supplied through the query map.
	 */
	@GET("/portal/api/kbCategories/categoryTreeByPermalink")
	public Call<KBCategory> getKBCategoryWithPermalink(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Lists articles and returns the same KBArticlesList type as search, searchByTag and
	 * relatedArticles, so callers can handle every article listing the same way.
	 */
	@GET("kbArticles")
	public Call<KBArticlesList> getKBArticles(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Article and locale ids fill separate path segments, and both are required: a null for either
	 * makes Retrofit throw IllegalArgumentException when the request is built.
	 */
	@GET("kbArticles/{id}/locale/{locale_id}")
	public Call<KBArticle> getArticleDetails(@Path("id") String articleId, @Path("locale_id") String localeId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * isKeywordMetricsNeeded is a primitive boolean, so this header is sent on every call as the
	 * text true or false. Unlike a String header, it cannot be omitted.
	 */
	@GET("kbArticles/search")
	public Call<KBArticlesList> searchArticles(@QueryMap Map<String, String> params, @retrofit2.http.Header("isKeywordMetricsNeeded") boolean isKeywordMetricsNeeded , @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The permalink lookup returns the same KBArticle type as getArticleDetails. The article is
	 * identified by a query parameter instead of the id and locale path segments.
	 */
	@GET("kbArticles/articleByPermalink")
	public Call<KBArticle> getArticleDetailsWithPermalink(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The tag to search by can only be passed in the query map.
	 */
	@GET("kbArticles/searchByTag")
	public Call<KBArticlesList> articlesSearchByTag(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	/**
	 * Uses the same article and locale path pair as getArticleDetails, with one more segment. The
	 * response is its own KBPrevNextArticlesList type, not an article list.
	 */
	@GET("kbArticles/{articleId}/locale/{locale_id}/previousNextArticles")
	public Call<KBPrevNextArticlesList> getPrevNextArticles(@Path("articleId") String articleId, @Path("locale_id") String localeId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The account to filter by goes into the query map; the result uses the same ASAPContacts type
	 * as getContactsByIds.
	 */
	@GET("contacts/searchByAccount")
	public Call<ASAPContacts> searchContactsByAccount(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Returns an untyped JsonObject instead of a model, so the caller reads each field out of the
	 * JSON itself. What comes back depends on the query map sent.
	 */
	@GET("search")
	public Call<JsonObject> globalSearch(@QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The JsonObject body is serialized by the Retrofit instance's converter, and the query map
	 * still goes into the URL. The created contact is parsed back into ASAPContact.
	 */
	@POST("contacts")
	public Call<ASAPContact> createContact(@Body JsonObject param, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The ids are sent through the query map, since no path segment carries them.
	 */
	@GET("contactsByIds")
	public Call<ASAPContacts> getContactsByIds(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The email address fills a path segment and is URL-encoded by Retrofit, so reserved
	 * characters such as '/' or '?' are escaped instead of splitting the path.
	 */
	@GET("contacts/email/{emailId}")
	public Call<ASAPContact> getContactByEmail(@Path("emailId") String email, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * register and unregister share the feed/register path and differ only in verb, POST versus
	 * DELETE. The caller still sets the isRegister header, which as a primitive boolean is always
	 * sent. The ResponseBody comes back unconverted and keeps the connection open until it is read
	 * or closed.
	 */
	@POST("feed/register")
	public Call<ResponseBody> register(@QueryMap Map<String, String> params, @retrofit2.http.Header("isRegister")boolean isRegister,@retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Uses the same path and headers as register, so only the DELETE verb and whatever isRegister
	 * value the caller passes tell the two apart.
	 */
	@DELETE("feed/register")
	public Call<ResponseBody> unregister(@QueryMap Map<String, String> params, @retrofit2.http.Header("isRegister")boolean isRegister,@retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Declared with the raw HashMap type, so the converter has no key or value types to apply.
	 * Entries read from it come back as Object and must be cast by the caller.
	 */
	@GET("feed/installationId")
	public Call<HashMap> getInsId(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The help-center id fills the {hcId} segment; the preferences are returned as HCPreferences.
	 */
	@GET("helpCenters/{hcId}")
	public Call<HCPreferences> getHCPref(@Path("hcId") String hcId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("accounts")
	public Call<ASAPAccounts> getAccounts(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The user id is placed in the path; user statistics, trends, topics and comments all hang off
	 * the communityUsers/{userId} prefix.
	 */
	@GET("communityUsers/{userId}/statistics")
	public Call<ASAPUserStatistics> getUserStatistics(@Path("userId") String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Returns the followers as ASAPUsersList, the same type used for participants, top
	 * contributors and followed users.
	 */
	@GET("communityCategory/{categoryId}/followers")
	public Call<ASAPUsersList> getCategoryFollowers(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	/**
	 * Lists community categories; myFollowedCommunityCategories returns the same
	 * CommunityCategoriesList type for the user's followed subset.
	 */
	@GET("communityCategory")
	public Call<CommunityCategoriesList> getCommunityCategoriesList(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * These topic listings all return DeskTopicsList. They differ only in path, so filtering such
	 * as unreplied, most discussed or most popular is chosen by the endpoint rather than by a
	 * query parameter.
	 */
	@GET("communityTopics")
	public Call<DeskTopicsList> getTopicsList(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("me/followedCommunityTopics")
	public Call<DeskTopicsList> myFollowedTopics(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	@GET("communityTopics/search")
	public Call<DeskTopicsList> searchTopics(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("unrepliedCommunityTopics")
	public Call<DeskTopicsList> getUnrepliedTopics(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("mostDiscussedCommunityTopics")
	public Call<DeskTopicsList> getMostDiscussedTopics(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("mostPopularCommunityTopics")
	public Call<DeskTopicsList> getMostPopularTopics(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * A single category is fetched by id in the path; getCommunityCategoryWithPermalink returns
	 * the same CommunityCategory type from a query-map permalink.
	 */
	@GET("communityCategory/{categoryId}")
	public Call<CommunityCategory> getSingleCommunityCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The permalink goes only in the query map; the result type matches getTopicDetails.
	 */
	@GET("communityTopicByPermalink")
	public Call<CommunityTopic> getTopicByPermaLink(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("communityTopics/{forumId}")
	public Call<CommunityTopic> getTopicDetails(@Path("forumId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The response type is a bare List, so the body must be a JSON array at the top level for
	 * conversion to succeed, not an object wrapping one.
	 */
	@GET("communityTopics/{topicId}/comments")
	public Call<List<CommunityTopicComment>> getTopicComments(@Path("topicId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("communityCategoryByPermalink")
	public Call<CommunityCategory> getCommunityCategoryWithPermalink(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Preferences are fetched with only the query map and authorization, since no id appears in
	 * the path.
	 */
	@GET("communityPreferences")
	public Call<CommunityPreference> getCommunityPreferences(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The body is declared before the path id here, while updateTopic takes the id first. Retrofit
	 * binds arguments by annotation, so the order matters only to callers.
	 */
	@POST("communityTopics/{topicId}/comments")
	public Call<CommunityTopicComment> addCommunityComment(@Body JsonObject body, @Path("topicId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	@GET("me/followedCommunityCategories")
	public Call<CommunityCategoriesList> myFollowedCommunityCategories(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Follow and unfollow are separate POST endpoints instead of POST and DELETE on one path, so
	 * undoing a follow means calling the matching unFollow method. The raw response must be closed
	 * by the caller.
	 */
	@POST("communityCategory/{categoryId}/follow")
	public Call<ResponseBody> followCategory(@Path("categoryId")String categoryId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@POST("communityCategory/{categoryId}/unFollow")
	public Call<ResponseBody> unFollowCategory(@Path("categoryId")String categoryId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@POST("communityTopics/{topicId}/follow")
	public Call<ResponseBody> followTopic(@Path("topicId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Posts to the topic's like path with no body; the outcome is visible only through the raw
	 * response and its status.
	 */
	@POST("communityTopics/{topicId}/like")
	public Call<ResponseBody> voteTopic(@Path("topicId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The parameter named topicId carries a user id into the {userId} placeholder; only the
	 * annotation decides which placeholder it fills.
	 */
	@POST("communityUsers/{userId}/follow")
	public Call<ResponseBody> followUser(@Path("userId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@POST("communityUsers/{userId}/unFollow")
	public Call<ResponseBody> unFollowUser(@Path("userId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@POST("communityTopics/{topicId}/unFollow")
	public Call<ResponseBody> unFollowTopic(@Path("topicId")String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Replies nest under both the topic and the comment, so both ids are required; a null for
	 * either makes Retrofit throw before anything is sent.
	 */
	@POST("communityTopics/{topicId}/comments/{commentId}/replies")
	public Call<CommunityTopicComment> addCommunityCommentReply(@Body JsonObject body, @Path("topicId")String topicId, @Path("commentId")String commentId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * PUT to the topic's own path with the changes as a JsonObject; the updated topic is parsed
	 * back into CommunityTopic.
	 */
	@PUT("communityTopics/{topicId}")
	public Call<CommunityTopic> updateTopic(@Path("topicId")String topicId, @Body JsonObject body, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Creating a topic posts to the collection path and returns the new topic. Its id is what the
	 * path-based topic methods here expect.
	 */
	@POST("communityTopics")
	public Call<CommunityTopic> addNewTopic(@Body JsonObject body, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Drafted topics are listed from their own path, and moveTopic acts on the same
	 * communityMyDraftedTopics prefix.
	 */
	@GET("communityMyDraftedTopics")
	public Call<DeskTopicsList> getDraftList(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * User details, badges, score board and game achievements use the users/{userId} prefix,
	 * unlike the communityUsers/{userId} paths used for statistics and activity.
	 */
	@GET("users/{userId}")
	public Call<ASAPCommunityUser> getUserDetails(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("communityUsers/{userId}/topicCommentTrend")
	public Call<CommunityTrendsList> getTopicCommentTrend(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("communityUsers/{userId}/topics")
	public Call<DeskTopicsList> getTopicsListByUser(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Like getTopicComments, this expects a JSON array at the top level of the response body.
	 */
	@GET("communityUsers/{userId}/comments")
	public Call<List<CommunityTopicComment>> getTopicCommentsListByUser(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("users/{userId}/badges")
	public Call<ASAPBadges> getUserBadges(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	@GET("users/{userId}/scoreBoard")
	public Call<ASAPScoreBoards> getScoreBoard(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("users/{userId}/gameAchievements")
	public Call<ASAPGameAchievement> getUserGameAchievements(@Path("userId")String userId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("me/followedCommunityUsers")
	public Call<ASAPUsersList> myFollowedCommunityUsers(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Removes a community attachment by id. Ticket-side uploads are removed through
	 * deleteAttachment on uploads/{attachId} instead.
	 */
	@DELETE("communityAttachments/{attachId}")
	public Call<ResponseBody> deleteCommunityAttachment(@Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@DELETE("communityTopics/{topicId}")
	public Call<ResponseBody> deleteTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Deleting a comment needs both its topic id and its comment id; deleting a reply below adds
	 * the reply id as a third segment.
	 */
	@DELETE("communityTopics/{topicId}/comments/{commentId}")
	public Call<ResponseBody> deleteTopicComment(@Path("topicId") String topicId,@Path("commentId") String commentId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@DELETE("communityTopics/{topicId}/comments/{commentId}/replies/{replyId}")
	public Call<ResponseBody> deleteTopicCommentReply(@Path("topicId") String topicId,@Path("commentId") String commentId, @Path("replyId") String replyId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	/**
	 * A PUT with a JsonObject body to the drafted topic's move path; the response is returned raw.
	 */
	@PUT("communityMyDraftedTopics/{topicId}/move")
	public Call<ResponseBody> moveTopic(@Path("topicId") String topicId, @Body JsonObject obj, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Editing a comment uses PUT on the same path that deleteTopicComment deletes, with the new
	 * content as the JsonObject body.
	 */
	@PUT("communityTopics/{topicId}/comments/{commentId}")
	public Call<CommunityTopicComment> editCommunityComment(@Body JsonObject body, @Path("topicId")String topicId, @Path("commentId")String commentId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Editing a reply needs all three ids in the path, matching the path that
	 * deleteTopicCommentReply uses.
	 */
	@PUT("communityTopics/{topicId}/comments/{commentId}/replies/{replyId}")
	public Call<CommunityTopicComment> editCommunityCommentReply(@Body JsonObject body, @Path("topicId")String topicId, @Path("commentId")String commentId, @Path("replyId") String replyId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Returns the topic's participants as ASAPUsersList.
	 */
	@GET("communityTopics/{topicId}/participants")
	public Call<ASAPUsersList> getTopicParticipants(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	/**
	 * Listing and searching tickets return the same TicketsList type. Only the path and the query
	 * map decide which tickets come back.
	 */
	@GET("tickets")
	public Call<TicketsList> getTicketsList(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("tickets/search")
	public Call<TicketsList> searchTickets(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * The counts come back as an untyped JsonObject, so the caller looks up each count by key.
	 */
	@GET("ticketsCountByFieldValues")
	public Call<JsonObject> getTicketsCountByFieldValues(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Related articles for an article use the article and locale path pair. For a topic, the
	 * related articles come from the communityTopics path below, with the same result type.
	 */
	@GET("kbArticles/{articleId}/locale/{locale_id}/relatedArticles")
	public Call<KBArticlesList> getRelatedArticles(@Path("articleId") String articleId, @Path("locale_id") String localeId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("communityTopics/{topicId}/relatedArticles")
	public Call<KBArticlesList> getRelatedArticlesWithTopicId(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	
	/**
	 * Validation rules and layout rules are fetched with only a query map; each has its own list
	 * type.
	 */
	@GET("validationRules")
	public Call<ValidationRulesList> getValidationRules(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	@GET("layoutRules")
	public Call<LayoutRulesList> getLayoutRules(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * skipPlainTextConversion is a primitive boolean, so the header is sent on every call as true
	 * or false. It follows the Authorization header in the argument list.
	 */
	@GET("tickets/{ticketId}/conversations")
	public Call<TicketConversation> getTicketConversations(@Path("ticketId") String ticketId,@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader,@retrofit2.http.Header("skipPlainTextConversion") boolean skipPlainTextConversion);
	
	/**
	 * Ticket attachments and article attachments share the ASAPAttachmentsList type; the article
	 * variant also needs the locale id in the path.
	 */
	@GET("tickets/{id}/attachments")
	public Call<ASAPAttachmentsList> getTicketAttachments(@Path("id") String id,@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("kbArticles/{id}/locale/{locale_id}/attachments")
	public Call<ASAPAttachmentsList> getArticleAttachments(@Path("id") String id,@Path("locale_id") String localeId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * POST to me returns a DeskUserProfileWrapper, while GET to the same path returns a bare
	 * DeskUserProfile. The result type follows the verb, and the two cannot be swapped.
	 */
	@POST("me")
	public Call<DeskUserProfileWrapper> getProfileInfo(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("me")
	public Call<DeskUserProfile> getProfileDetails(@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * PUT to me sends the changed fields as a JsonObject and parses the response as a bare
	 * DeskUserProfile, the same type as GET.
	 */
	@PUT("me")
	public Call<DeskUserProfile> updateProfileInfo(@Body JsonObject body, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	
	/**
	 * The ticket id fills a single path segment; threads, comments, resolution and attachments all
	 * hang off this tickets/{ticketId} prefix.
	 */
	@GET("tickets/{ticketId}")
	public Call<Ticket> getTicketDetails(@Path("ticketId") String ticketId,@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * A single thread needs both ticket and thread ids; getThreads lists all threads of the ticket
	 * under TicketThreads.
	 */
	@GET("tickets/{ticketId}/threads/{threadId}")
	public Call<TicketThread> getThreadDetails(@Path("ticketId") String ticketId, @Path("threadId") String threadId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("tickets/{ticketId}/threads")
	public Call<TicketThreads> getThreads(@Path("ticketId") String ticketId,@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("tickets/{ticketId}/comments/{commentId}/attachments/{attachId}/content")
	public Call<ResponseBody> downloadTicketCommentAttachment(@Path("ticketId") String ticketId, @Path("commentId") String commentId, @Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("tickets/{ticketId}/threads/{threadId}/attachments/{attachId}/content")
	public Call<ResponseBody> downloadTicketThreadAttachment(@Path("ticketId") String ticketId, @Path("threadId") String threadId, @Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("tickets/{ticketId}/attachments/{attachId}/content")
	public Call<ResponseBody> downloadTicketAttachment(@Path("ticketId") String ticketId, @Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The article download needs article id, locale id and attachment id, the same path pair that
	 * getArticleAttachments uses to list them.
	 */
	@GET("kbArticles/{solutionId}/locale/{locale_id}/attachments/{attachId}/content")
	public Call<ResponseBody> downloadArticleAttachment(@Path("solutionId") String solutionId, @Path("locale_id") String localeId, @Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Topic and topic-comment downloads mirror the ticket ones: the comment variant adds the
	 * comment id between the topic and the attachment.
	 */
	@GET("communityTopics/{topicId}/attachments/{attachId}/content")
	public Call<ResponseBody> downloadTopicAttachment(@Path("topicId") String topicId, @Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@GET("communityTopics/{topicId}/comments/{commentId}/attachments/{attachId}/content")
	public Call<ResponseBody> downloadTopicCommentAttachment(@Path("topicId") String topicId, @Path("commentId") String commentId, @Path("attachId") String attachId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Like and dislike are separate bodiless POSTs on the article and locale path; their raw
	 * responses need closing.
	 */
	@POST("kbArticles/{solutionId}/locale/{locale_id}/dislike")
	public Call<ResponseBody> dislikeArticle(@Path("solutionId") String solutionId,@Path("locale_id") String localeId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	@POST("kbArticles/{solutionId}/locale/{locale_id}/like")
	public Call<ResponseBody> likeArticle(@Path("solutionId") String solutionId,@Path("locale_id") String localeId, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Feedback carries its content as a JsonObject body on the same article and locale path as
	 * like and dislike.
	 */
	@POST("kbArticles/{solutionId}/locale/{locale_id}/feedbacks")
	public Call<ResponseBody> articleFeedback(@Path("solutionId") String solutionId,@Path("locale_id") String localeId, @Body JsonObject jsonObject, @QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Article comments are listed through the article and locale path and parsed into
	 * ArticleCommentsList.
	 */
	@GET("kbArticles/{id}/locale/{locale_id}/comments")
	public Call<ArticleCommentsList> getArticleComments(@Path("id") String id,@Path("locale_id") String localeId,@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * The resolution is fetched separately from the ticket itself, as TicketResolution.
	 */
	@GET("tickets/{ticketId}/resolution")
	public Call<TicketResolution> getTicketResolution(@Path("ticketId") String ticketId,@QueryMap Map<String, String> params, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * Sends no Authorization header, unlike every other method in this interface. It posts to
	 * createTickets rather than tickets, and the result uses the same Ticket type as createTicket.
	 */
	@POST("createTickets")
	public Call<Ticket> createGuestTicket(@Body JsonObject object, @QueryMap Map<String, String> queryMap);

	/**
	 * The new ticket is sent as a JsonObject body and returned as Ticket. The query map still goes
	 * into the URL.
	 */
	@POST("tickets")
	public Call<Ticket> createTicket(@Body JsonObject object, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Comments take the same skipPlainTextConversion header as getTicketConversations and
	 * updateTicketComment, and it is always sent because the type is a primitive boolean.
	 */
	@POST("tickets/{ticketId}/comments")
	public Call<TicketComment> addTicketComment(@Body JsonObject object, @Path("ticketId") String ticketId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader,@retrofit2.http.Header("skipPlainTextConversion") boolean skipPlainTextConversion);
	
	/**
	 * A reply posts a new thread to the ticket and returns it as TicketThread, the same type that
	 * getThreadDetails returns.
	 */
	@POST("tickets/{ticketId}/threads")
	public Call<TicketThread> ticketReply(@Body JsonObject object, @Path("ticketId") String ticketId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Deletes by ticket and comment id; updateTicketComment uses the same path with PUT.
	 */
	@DELETE("tickets/{ticketId}/comments/{commentId}")
	public Call<ResponseBody> deleteTicketComment(@Path("ticketId") String ticketId,@Path("commentId") String commentId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * PUT to the ticket path with the changed fields as a JsonObject; the updated ticket is parsed
	 * back into Ticket.
	 */
	@PUT("tickets/{ticketId}")
	public Call<Ticket> updateTicket(@Body JsonObject object, @Path("ticketId") String ticketId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	@PUT("tickets/{ticketId}/threads/{threadId}")
	public Call<TicketThread> updateThread(@Body JsonObject object, @Path("ticketId") String ticketId, @Path("threadId") String threadId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	@PUT("tickets/{ticketId}/comments/{commentId}")
	public Call<TicketComment> updateTicketComment(@Body JsonObject object, @Path("ticketId") String ticketId, @Path("commentId") String commentId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader,@retrofit2.http.Header("skipPlainTextConversion") boolean skipPlainTextConversion);

	@Multipart
	@POST("uploads")
	public Call<ASAPAttachmentUploadResponse> uploadAttachment(@Part MultipartBody.Part file, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);
	
	/**
	 * Same multipart rules as uploadAttachment, but posts to communityAttachments;
	 * deleteCommunityAttachment removes attachments by id from that path.
	 */
	@Multipart
	@POST("communityAttachments")
	public Call<ASAPAttachmentUploadResponse> uploadCommunityAttachment(@Part MultipartBody.Part file, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * Removes an upload by id from the uploads path that uploadAttachment posts to.
	 */
	@DELETE("uploads/{attachId}")
	public Call<ResponseBody> deleteAttachment(@Path("attachId") String attachmentId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * Top contributors come back as ASAPUsersList, the same type used for followers and
	 * participants.
	 */
	@GET("communityTopContributors")
	public Call<ASAPUsersList> getTopContributors(@QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * Retrofit keeps the generic element type from the signature, so each array entry converts to
	 * TicketTemplate; the body must be a JSON array at the top level.
	 */
	@GET("ticketTemplates")
	public Call<ArrayList<TicketTemplate>> getTicketTemplates(@QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * Template details come back as a String-keyed map of Object values instead of a model, so the
	 * caller must check and cast each value it reads.
	 */
	@GET("ticketTemplates/{templateId}")
	public Call<HashMap<String,Object>> getTicketTemplateDetails(@Path("templateId") String ticketTemplateId, @QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader);

	/**
	 * Sends the featureFlags header like getTicketFields; a null value leaves the header out.
	 */
	@GET("ticketForm")
	public Call<TicketForm> getTicketForm(@QueryMap Map<String, String> queryMap, @retrofit2.http.Header("Authorization") String authHeader, @retrofit2.http.Header("featureFlags") String featureFlags);
}
