/*
 * Describes one layout element with an id, type, row index, optional arrangement and a content
 * string. Gson maps it from JSON, and it is parcelable so it can pass between components.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Layout() : Parcelable,Cloneable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""

    /**
     * Unlike the other strings this one is nullable, and the Parcel constructor keeps a null
     * arrangement instead of replacing it with an empty string.
     */
    @SerializedName("arrangement")
    var arrangement:String? = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("rowIndex")
    var rowIndex: Int = 0


    override fun toString(): String {
        return "Layout{" +
                "id='" + id + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", rowIndex=" + rowIndex +
                ", arrangement='" + arrangement + '\''.toString() +
                ", content='" + content + '\''.toString() +
                '}'.toString()
    }

    /**
     * Field order must match writeToParcel exactly, because rowIndex sits between the strings as
     * an int and a mismatch shifts every following read.
     */
    constructor(parcel: Parcel) : this() {
        parcel.run {
            id = readString()?:""
            type = readString()?:""
            rowIndex = readInt()
            arrangement = readString()
            content = readString()?:""
        }
    }

    /**
     * Shallow copy; the fields are Strings and an Int, so no mutable state is shared.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Layout {
        return super.clone() as Layout
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeString(type)
            writeInt(rowIndex)
            writeString(arrangement)
            writeString(content)
        }
    }


    companion object CREATOR : Parcelable.Creator<Layout> {
        override fun createFromParcel(parcel: Parcel): Layout {
            return Layout(parcel)
        }

        override fun newArray(size: Int): Array<Layout?> {
            return arrayOfNulls(size)
        }
    }

}
