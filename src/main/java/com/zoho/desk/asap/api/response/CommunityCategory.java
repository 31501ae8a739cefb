/*
 * A community category as parsed by Gson, forming a tree: child holds nested categories of the
 * same type, and parentCategoryId points back up. Counts are ints, so absent keys read 0, and the
 * locked and following flags read false.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunityCategory {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("photoUrl")
    private String photoUrl;

    @SerializedName("parentCategoryId")
    private String parentCategoryId;

    @SerializedName("postCount")
    private int postCount;

    @SerializedName("subForumCount")
    private int subForumCount;

    @SerializedName("commentCount")
    private int commentCount;

    @SerializedName("followersCount")
    private int followersCount;

    @SerializedName("isLocked")
    private boolean isLocked;

    @SerializedName("isFollowing")
    private boolean isFollowing;

    /**
     * Permission names as plain strings. No set of allowed values is defined here, so compare them
     * by exact text.
     */
    @SerializedName("permissions")
    private ArrayList<String> permissions = new ArrayList<>();

    /**
     * Recursive: each child can hold its own child list, so walking the whole tree needs recursion
     * or a stack. The list is empty, not null, when the key is missing.
     */
    @SerializedName("child")
    private ArrayList<CommunityCategory> child = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getSubForumCount() {
        return subForumCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public ArrayList<CommunityCategory> getChild() {
        return child;
    }
}
