/*
 * Model of one selectable chat layout entry tied to a message, with an id, a message id, a string
 * value and a selected flag. Gson maps it by the SerializedName keys, and Parcelable support
 * writes and reads the four fields in one fixed order so it can pass through Android bundles and
 * intents.
 */
package com.zoho.desk.conversation.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ChatLayout implements Parcelable, Cloneable {

    @SerializedName("id")
    public String id;

    @SerializedName("messageId")
    public String messageId;

    @SerializedName("value")
    public String value;

    @SerializedName("isSelected")
    public boolean isSelected;

    /**
     * messageId is not set here and stays null, unlike id and value, which start empty.
     */
    public ChatLayout() {
        this.id = "";
        this.value = "";
        this.isSelected = false;
    }

    /**
     * Reads in the same order writeToParcel writes: id, messageId, value, then the flag byte;
     * changing either order alone scrambles the fields.
     */
    public ChatLayout(Parcel in) {
        this.id = in.readString();
        this.messageId = in.readString();
        this.value = in.readString();
        // Any non-zero byte reads as true, so a written 1 restores true and a written 0 restores
        // false.
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<ChatLayout> CREATOR = new Creator<ChatLayout>() {
        @Override
        public ChatLayout createFromParcel(Parcel in) {
            return new ChatLayout(in);
        }

        @Override
        public ChatLayout[] newArray(int size) {
            return new ChatLayout[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public ChatLayout clone() throws CloneNotSupportedException {
        return (ChatLayout) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.messageId);
        dest.writeString(this.value);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    @Override
    public String toString() {
        return "ChatLayout{" +
                "id='" + id + '\'' +
                ", messageId='" + messageId + '\'' +
                ", value='" + value + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
