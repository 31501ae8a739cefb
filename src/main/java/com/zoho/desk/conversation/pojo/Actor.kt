/*
 * Carries a chat participant's name, id, type, service and photo URL. Gson maps JSON keys to these
 * fields, and the class is a Parcelable so it can pass between Android components. Every field
 * defaults to an empty string, and a null string read from a parcel also becomes an empty one.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Actor() : Parcelable,Cloneable{

    @SerializedName("name")
    var name: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("service")
    var service: String = ""

    @SerializedName("photoUrl")
    var photoUrl: String = ""

    override fun toString(): String {
        return "Actor{" +
                "name='" + name + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", service='" + service + '\''.toString() +
                ", photoUrl='" + photoUrl + '\''.toString() +
                '}'.toString()
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * each later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        parcel.run {
            name = readString()?:""
            id = readString()?:""
            type = readString()?:""
            service = readString()?:""
            photoUrl = readString()?:""
        }
    }

    /**
     * Object.clone makes a shallow field copy, which is enough here because every field is an
     * immutable String.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Actor {
        return super.clone() as Actor
    }

    override fun describeContents(): Int {
        return  0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(name)
            writeString(id)
            writeString(type)
            writeString(service)
            writeString(photoUrl)
        }
    }


    /**
     * It is named CREATOR so the Parcelable machinery finds it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<Actor> {
        override fun createFromParcel(parcel: Parcel): Actor {
            return Actor(parcel)
        }

        override fun newArray(size: Int): Array<Actor?> {
            return arrayOfNulls(size)
        }
    }


}
