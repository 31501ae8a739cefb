/*
 * Models one chat message record: identifiers, time, text, type, direction, status, actor and app
 * references, a meta string and an optional index. Gson maps JSON keys to fields through the
 * SerializedName values. The record round-trips through a Parcel using writeToParcel and the
 * Parcel constructor, which must agree on field order. String fields are never null after
 * construction or after unparcelling, while index stays nullable.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Chat() : Parcelable, Cloneable {

    @SerializedName("sessionId")
    var sessionId: String = ""

    @SerializedName("messageId")
    var messageId: String = ""

    @SerializedName("createdTime")
    var createdTime: String = ""

    @SerializedName("message")
    var message: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("direction")
    var direction: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("typeObject")
    var typeObject: String = ""

    @SerializedName("actorId")
    var actorId: String = ""

    @SerializedName("appId")
    var appId: String = ""

    @SerializedName("meta")
    var meta: String = ""

    /**
     * Nullable position of the record; it is written with writeValue so that a null index survives
     * parcelling.
     */
    @SerializedName("index")
    var index: Long? = null
    override fun toString(): String {
        return "Chat{" +
                "index=" + index +
                ", sessionId='" + sessionId + '\''.toString() +
                ", messageId='" + messageId + '\''.toString() +
                ", createdTime='" + createdTime + '\''.toString() +
                ", message='" + message + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", direction='" + direction + '\''.toString() +
                ", status='" + status + '\''.toString() +
                ", typeObject='" + typeObject + '\''.toString() +
                ", actorId='" + actorId + '\''.toString() +
                ", appId='" + appId + '\''.toString() +
                ", meta='" + meta + '\''.toString() +
                '}'.toString()
    }

    /**
     * Reads index first and then the strings in the order writeToParcel uses. readValue with an
     * as? cast yields null both for a written null and for any value that is not a Long, and a
     * null string becomes an empty one.
     */
    constructor(parcel: Parcel) : this() {
        parcel.run {
            index =  readValue(Long::class.java.classLoader) as? Long
            sessionId = readString()?:""
            messageId = readString()?:""
            createdTime = readString()?:""
            message = readString()?:""
            type = readString()?:""
            direction = readString()?:""
            status = readString()?:""
            typeObject = readString()?:""
            actorId = readString()?:""
            appId = readString()?:""
            meta = readString()?:""
        }
    }

    /**
     * Shallow copy through Object.clone; all fields are immutable Strings or a boxed Long, so the
     * copy shares nothing mutable.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Chat {
        return super.clone() as Chat
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Must stay first to match the constructor's readValue.
            writeValue(index)
            writeString(sessionId)
            writeString(messageId)
            writeString(createdTime)
            writeString(message)
            writeString(type)
            writeString(direction)
            writeString(status)
            writeString(typeObject)
            writeString(actorId)
            writeString(appId)
            writeString(meta)
        }
    }


    companion object CREATOR : Parcelable.Creator<Chat> {
        override fun createFromParcel(parcel: Parcel): Chat {
            return Chat(parcel)
        }

        override fun newArray(size: Int): Array<Chat?> {
            return arrayOfNulls(size)
        }
    }
}
