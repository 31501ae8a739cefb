/*
 * Holds one community user's profile as Gson maps it from JSON. Each of the eight String fields is
 * bound to the JSON key of the same name. No defaults are set, so a key absent from the response
 * leaves its field null. Every field has a plain getter and setter, so the object can also be
 * built or edited by hand after decoding.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPCommunityUser {

    @SerializedName("id")
    private String id;

    @SerializedName("joiningTime")
    private String joiningTime;

    @SerializedName("name")
    private String name;

    @SerializedName("photoUrl")
    private String photoUrl;

    @SerializedName("profileName")
    private String profileName;

    @SerializedName("roleName")
    private String roleName;

    @SerializedName("status")
    private String status;

    @SerializedName("userType")
    private String userType;

    public final String getId() {
        return id;
    }

    public final String getJoiningTime() {
        return joiningTime;
    }

    public final String getName() {
        return name;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final String getProfileName() {
        return profileName;
    }

    public final String getRoleName() {
        return roleName;
    }

    public final String getStatus() {
        return status;
    }

    public final String getUserType() {
        return userType;
    }

    /**
     * The setters only assign and do no checking, so null or empty values are stored as given.
     */
    public final void setId(String id) {
        this.id = id;
    }

    public final void setJoiningTime(String joiningTime) {
        this.joiningTime = joiningTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public final void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setUserType(String userType) {
        this.userType = userType;
    }
}
