package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.CommunityUserRepository;
import com.zoho.desk.asap.api.repositorys.FollowedUsersRepository;
import com.zoho.desk.asap.api.repositorys.ScoreBoardRepository;
import com.zoho.desk.asap.api.repositorys.UserBadgesTask;
import com.zoho.desk.asap.api.repositorys.UserFollowRepository;
import com.zoho.desk.asap.api.repositorys.UserGameAchievementsRequest;
import com.zoho.desk.asap.api.repositorys.UserStatisticsTask;
import com.zoho.desk.asap.api.repositorys.UsersAPIRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

/**
 * This class provides methods done against Portal User data or user tied
 * operations on e.g. get user details, follow user, unfollow user etc.
 */
public class ZDPortalUsersAPI {


    /**
     *  Get the user score board details
     * @param scoreBoardCallback ScoreBoardCallback
     * @param screenName screenName
     * @param headers headers
     */
    public static void getScoreBoard(final ZDPortalCallback.ScoreBoardCallback scoreBoardCallback,String screenName, HashMap<String, String> headers) {
        // Nothing is sent and the callback is never invoked when checkInit() returns false. This
        // applies to every method in this class.
        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            // The score board goes through sendAPI, not sendAuthenticatedAPI. The same applies to
            // badges, game achievements, user details and statistics.
            usersAPIRepository.sendAPI(new ScoreBoardRepository(usersAPIRepository, headers, scoreBoardCallback,screenName,scoreBoardCallback));
        }

    }

    /**
     * Get followed users
     * @param userObjCallback userObjCallback
     * @param argumentParams argumentParams
     */
    public static void myFollowedUsers(ZDPortalCallback.UsersCallback userObjCallback, HashMap<String, String> argumentParams)
    {
        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            // Followed users, follow and unfollow are the only calls here that use
            // sendAuthenticatedAPI. Here argumentParams takes the slot that the follow calls fill
            // with headers.
            usersAPIRepository.sendAuthenticatedAPI(new FollowedUsersRepository(usersAPIRepository, argumentParams, userObjCallback, userObjCallback));
        }
    }

    /**
     * User follow
     * @param screenName screenName
     * @param followObjCallback followObjCallback
     * @param headers headers
     */
    public static void followUser(String screenName, final ZDPortalCallback.CommunityFollowCallback followObjCallback,HashMap<String, String> headers) {//follow

        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            // Follow and unfollow share UserFollowRepository. The boolean picks the direction:
            // true here, false in unFollowUser.
            usersAPIRepository.sendAuthenticatedAPI(new UserFollowRepository(usersAPIRepository,headers, followObjCallback,true,screenName,followObjCallback));
        }
    }

    /**
     * User unFollow
     * @param screenName screenName
     * @param followObjCallback followObjCallback
     * @param headers headers
     */
    public static void unFollowUser(String screenName, final ZDPortalCallback.CommunityFollowCallback followObjCallback,HashMap<String, String> headers) {

        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            // This is the same call as followUser, with the flag set to false.
            usersAPIRepository.sendAuthenticatedAPI(new UserFollowRepository(usersAPIRepository,headers, followObjCallback,false,screenName,followObjCallback));
        }
    }

    /**
     * Get user badges/ Get user’s available all badges data
     * @param userBadgeCallback userBadgeCallback
     * @param screenName screenName
     * @param argumentParams argumentParams
     */
    public static void getUserBadges(final ZDPortalCallback.BadgesCallback userBadgeCallback, String screenName, HashMap<String,String> argumentParams) {
        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            // argumentParams goes where other calls pass headers. screenName is passed through
            // unchecked.
            usersAPIRepository.sendAPI(new UserBadgesTask(usersAPIRepository, argumentParams,userBadgeCallback,screenName,userBadgeCallback));
        }

    }

    /**
     * Get user game achievements
     * @param userGameAchievementCallback userGameAchievementCallback
     * @param screenName screenName
     * @param argumentParams argumentParams
     */
    public static void getUserGameAchievements(final ZDPortalCallback.GameAchievementCallback userGameAchievementCallback, String screenName, HashMap<String, String> argumentParams)
    {
        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            usersAPIRepository.sendAPI(new UserGameAchievementsRequest(usersAPIRepository, argumentParams, userGameAchievementCallback,screenName,userGameAchievementCallback));
        }

    }

    /**
     * Get user details
     * @param screenName screenName
     * @param userCallback userCallback
     * @param argumentParams argumentParams
     */
    public static void getUserDetails(String screenName , ZDPortalCallback.CommunityUserCallback userCallback, HashMap<String, String> argumentParams) {

        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            usersAPIRepository.sendAPI(new CommunityUserRepository(usersAPIRepository, argumentParams, userCallback,screenName,userCallback));
        }
    }

    /**
     * Get user statistics
     * @param userId userId
     * @param userCallback userCallback
     * @param headers headers
     */
    public static void getUserStatistics(String userId, final ZDPortalCallback.UserStatisticsCallback userCallback, HashMap<String, String> headers) {
        if (ZohoDeskAPIImpl.checkInit()) {
            UsersAPIRepository usersAPIRepository = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            // This call is keyed by userId, while the other lookups here use screenName.
            usersAPIRepository.sendAPI(new UserStatisticsTask(usersAPIRepository, headers,userCallback,userId,userCallback));
        }

    }

}
