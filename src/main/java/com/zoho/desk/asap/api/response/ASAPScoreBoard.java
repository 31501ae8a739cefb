/*
 * Holds one scoreboard entry, with a name, a description and the points earned, all as strings
 * bound to the JSON keys of the same names.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPScoreBoard {

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("pointsEarned")
    private String pointsEarned;

    public final String getDescription() {
        return description;
    }

    public final String getName() {
        return name;
    }

    public final String getPointsEarned() {
        return pointsEarned;
    }

    public final void setDescription(String description) {
        this.description = description;

    }

    public final void setName(String name) {
        this.name = name;

    }

    public final void setPointsEarned(String pointsEarned) {
        this.pointsEarned = pointsEarned;
    }
}
