/*
 * Model of a chat attachment with name, size, creation time, type, id and url, all kept as
 * strings. Gson fills it through the SerializedName keys, and Parcelable support lets it travel in
 * Android bundles by writing and reading the six fields in one matching order. clone gives a
 * field-by-field copy.
 */
package com.zoho.desk.conversation.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class ZDAttachment implements Parcelable, Cloneable {

    @SerializedName("name")
    public String name;
    @SerializedName("size")
    public String size;
    @SerializedName("createdTime")
    public String createdTime;
    @SerializedName("type")
    public String type;
    @SerializedName("id")
    public String id;
    @SerializedName("url")
    public String url;

    /**
     * type is left null here while every other field starts as an empty string, so reading type
     * from a default instance gives null.
     */
    public ZDAttachment() {
        this.name = "";
        this.size = "";
        this.createdTime = "";
        this.id = "";
        this.url = "";
    }

    /**
     * The order must mirror writeToParcel: name, size, type, createdTime, id, url; type comes
     * before createdTime here, unlike in the field declarations.
     */
    public ZDAttachment(Parcel in) {
        this.name = in.readString();
        this.size = in.readString();
        this.type = in.readString();
        this.createdTime = in.readString();
        this.id = in.readString();
        this.url = in.readString();
    }

    public static final Creator<ZDAttachment> CREATOR = new Creator<ZDAttachment>() {
        @Override
        public ZDAttachment createFromParcel(Parcel in) {
            return new ZDAttachment(in);
        }

        @Override
        public ZDAttachment[] newArray(int size) {
            return new ZDAttachment[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Size is held as a String, so any numeric use needs parsing by the caller.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @NotNull
    @Override
    public ZDAttachment clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same immutable String instances.
        return (ZDAttachment) super.clone();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.type);
        dest.writeString(this.createdTime);
        dest.writeString(this.id);
        dest.writeString(this.url);
    }
}
