/*
 * Holds a user's gamification standing, with badge count and points kept as strings and the
 * current and next levels kept as nested ASAPGamificationLevel objects. Gson fills these from the
 * matching JSON keys, and each field also has a setter.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPGameAchievement {

    @SerializedName("badgeCount")
    private String badgeCount;

    @SerializedName("level")
    private ASAPGamificationLevel level;

    @SerializedName("nextLevel")
    private ASAPGamificationLevel nextLevel;

    @SerializedName("points")
    private String points;

    public final String getBadgeCount() {
        return badgeCount;
    }

    public final ASAPGamificationLevel getLevel() {
        return level;
    }

    public final ASAPGamificationLevel getNextLevel() {
        return nextLevel;
    }

    public final String getPoints() {
        return points;
    }

    public final void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }

    public final void setLevel(ASAPGamificationLevel level) {
        this.level = level;

    }

    public final void setNextLevel(ASAPGamificationLevel nextLevel) {
        this.nextLevel = nextLevel;

    }

    public final void setPoints(String points) {
        this.points = points;
    }
}
