/*
 * Root Gson model that groups a version number with three label groups read from the keys
 * DESK_GC_BOT, DESK_ZIA_BOT and IM_TALK. The class has an implicit no-argument constructor and
 * field initializers, so keys missing from the JSON leave version at 0 and each group as an empty
 * instance. The setters can still replace a group with any value, including null.
 */
package com.zoho.desk.conversation.pojo.resources;

import com.google.gson.annotations.SerializedName;

public class ZDResources {

    @SerializedName("version")
    public int version = 0;
    @SerializedName("DESK_GC_BOT")
    public ZDGCBOT deskGcBot = new ZDGCBOT();
    @SerializedName("DESK_ZIA_BOT")
    public ZDZIABOT deskZiaBot = new ZDZIABOT();
    @SerializedName("IM_TALK")
    public ZDIMTALK imtalk = new ZDIMTALK();

    public ZDGCBOT getDeskGcBot() {
        return deskGcBot;
    }

    public ZDZIABOT getDeskZiaBot() {
        return deskZiaBot;
    }

    public ZDIMTALK getImtalk() {
        return imtalk;
    }

    public int getVersion() {
        return version;
    }

    public void setDeskGcBot(ZDGCBOT deskGcBot) {
        this.deskGcBot = deskGcBot;
    }

    public void setDeskZiaBot(ZDZIABOT deskZiaBot) {
        this.deskZiaBot = deskZiaBot;
    }

    public void setImtalk(ZDIMTALK imtalk) {
        this.imtalk = imtalk;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
