/*
 * Carries the metadata attached to a chat message: file details, rating, operator and user lists,
 * transfer details and timestamps. The map constructor reads it from parsed JSON and accepts
 * alternate key spellings, while two other constructors build the file and rating cases directly.
 * toString writes the fields back as a JSON object under the keys the map constructor checks
 * first, so its output can be parsed back into an equivalent object.
 */
package app.chat;

import app.chat.util.MapValues;

import json.JsonUtils;
import app.chat.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public final class ChatInfo {
    public String mode;
    public String fileId;
    public String content;
    public String blurImg;
    public long size;
    public String fileName;
    public String url;
    /**
     * dim, opUser, userList and transferDetails hold the nested maps by reference, assigned
     * straight from the source map.
     */
    public Hashtable dim;
    public Hashtable opUser;
    public Hashtable userList;
    public Hashtable transferDetails;
    public boolean hideEmailView = false;
    public int rating;
    public String ratingMessage;
    public long msgTime;
    public long userId;
    public String type;
    public String comment;
    public ArrayList rejectedUsers;

    /**
     * Each field is set only when its key is present, so absent keys leave null, 0 or false.
     * Nested values are cast directly, so a dim or rejected_users entry of another type throws
     * ClassCastException.
     */
    public ChatInfo(Hashtable h) {
        if (h.containsKey("mode")) {
            this.mode = StringUtils.asString(h.get("mode"));
        }
        if (h.containsKey("fileId")) {
            this.fileId = StringUtils.asString(h.get("fileId"));
        }
        if (h.containsKey("content")) {
            this.content = StringUtils.asString(h.get("content"));
        }
        if (h.containsKey("blurimg")) {
            this.blurImg = StringUtils.asString(h.get("blurimg"));
        }
        if (h.containsKey("size")) {
            this.size = MapValues.getLong(h, "size");
        }
        if (h.containsKey("fName")) {
            this.fileName = StringUtils.asString(h.get("fName"));
        }
        if (h.containsKey("url")) {
            this.url = StringUtils.asString(h.get("url"));
        }
        if (h.containsKey("dim")) {
            this.dim = (Hashtable) h.get("dim");
        }
        // When both spellings are present the first one wins: opruser over operation_user, and
        // likewise userlist over user_list and msg_time over time below.
        if (h.containsKey("opruser")) {
            this.opUser = (Hashtable) h.get("opruser");
        } else if (h.containsKey("operation_user")) {
            this.opUser = (Hashtable) h.get("operation_user");
        }
        if (h.containsKey("userlist")) {
            this.userList = (Hashtable) h.get("userlist");
        } else if (h.containsKey("user_list")) {
            this.userList = (Hashtable) h.get("user_list");
        }
        if (h.containsKey("transferdetails")) {
            this.transferDetails = (Hashtable) h.get("transferdetails");
        }
        if (h.containsKey("hideemailview")) {
            this.hideEmailView = StringUtils.asBoolean(h.get("hideemailview"));
        }
        if (h.containsKey("ratingmessage")) {
            this.ratingMessage = StringUtils.asString(h.get("ratingmessage"));
        }
        if (h.containsKey("rating")) {
            this.rating = MapValues.getInt(h, "rating");
        }
        if (h.containsKey("msg_time")) {
            this.msgTime = MapValues.getLong(h, "msg_time");
        } else if (h.containsKey("time")) {
            this.msgTime = MapValues.getLong(h, "time");
        }
        if (h.containsKey("userid")) {
            this.userId = MapValues.getLong(h, "userid");
        }
        if (h.containsKey("type")) {
            this.type = StringUtils.asString(h.get("type"));
        }
        if (h.containsKey("comment")) {
            this.comment = StringUtils.asString(h.get("comment"));
        }
        if (h.containsKey("rejected_users")) {
            this.rejectedUsers = (ArrayList) h.get("rejected_users");
        }
    }

    /**
     * Builds file metadata; fileId, mode and the user fields stay null and rating stays 0.
     */
    public ChatInfo(String content, Hashtable dim, long size, String fileName, String url, long msgTime) {
        this.content = content;
        this.blurImg = null;
        this.dim = dim;
        this.size = size;
        this.fileName = fileName;
        this.url = url;
        this.msgTime = msgTime;
    }

    /**
     * Builds rating-only metadata; for example, rating 4 with a message makes toString emit just
     * rating and ratingmessage.
     */
    public ChatInfo(int rating, String ratingMessage) {
        this.rating = rating;
        this.ratingMessage = ratingMessage;
    }

    @Override
    public final String toString() {
        // Hashtable rejects null keys and values, so each field is added only when it is set.
        Hashtable ht = new Hashtable();
        if (this.fileId != null) {
            ht.put("fileId", this.fileId);
        }
        if (this.content != null) {
            ht.put("content", this.content);
        }
        if (this.blurImg != null) {
            ht.put("blurimg", this.blurImg);
        }
        // Numeric fields equal to 0 are omitted, and hideEmailView is written only when true;
        // reading the JSON back restores those same defaults, so nothing is lost.
        if (this.size != 0) {
            ht.put("size", this.size);
        }
        if (this.fileName != null) {
            ht.put("fName", this.fileName);
        }
        if (this.url != null) {
            ht.put("url", this.url);
        }
        if (this.dim != null) {
            ht.put("dim", this.dim);
        }
        // Alternate spellings accepted by the constructor are always written under the first one,
        // so operation_user comes back out as opruser, user_list as userlist and time as msg_time.
        if (this.opUser != null) {
            ht.put("opruser", this.opUser);
        }
        if (this.userList != null) {
            ht.put("userlist", this.userList);
        }
        if (this.transferDetails != null) {
            ht.put("transferdetails", this.transferDetails);
        }
        if (this.mode != null) {
            ht.put("mode", this.mode);
        }
        if (this.rating != 0) {
            ht.put("rating", this.rating);
        }
        if (this.ratingMessage != null) {
            ht.put("ratingmessage", this.ratingMessage);
        }
        if (this.hideEmailView) {
            ht.put("hideemailview", this.hideEmailView);
        }
        if (this.msgTime != 0) {
            ht.put("msg_time", this.msgTime);
        }
        if (this.userId != 0) {
            ht.put("userid", this.userId);
        }
        if (this.type != null) {
            ht.put("type", this.type);
        }
        if (this.comment != null) {
            ht.put("comment", this.comment);
        }
        if (this.rejectedUsers != null) {
            ht.put("rejected_users", this.rejectedUsers);
        }
        return JsonUtils.toJson(ht);
    }
}
