/*
 * Bundles a chat record with its actor and two parallel lists, layouts and chatLayouts, which
 * combineLayout pairs by position. The whole object parcels by delegating to the Parcelable code
 * of each part.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable

class Message() : Cloneable, Parcelable {

    var chat: Chat = Chat()
    var chatLayouts: List<ChatLayout> = emptyList()
    var layouts: List<Layout> = emptyList()
    var actor: Actor? = Actor()


    /**
     * The non-null assertions rely on writeToParcel always writing a chat and both lists; only
     * actor may read back as null.
     */
    constructor(parcel: Parcel) : this() {
        parcel.run {
            chat = readParcelable(Chat::class.java.classLoader)!!
            chatLayouts =  createTypedArrayList(ChatLayout.CREATOR)!!
            layouts = createTypedArrayList(Layout.CREATOR)!!
            actor = readParcelable(Actor::class.java.classLoader)
        }
    }

    /**
     * Shallow copy: the new message shares the same Chat, Actor and list objects as the original.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Message {
        return super.clone() as Message
    }


    /**
     * zip stops at the shorter list, so 3 layouts and 2 chatLayouts give 2 pairs and the third
     * layout is left out.
     */
    fun combineLayout(): List<Pair<Layout,ChatLayout>>{
        return layouts.zip(chatLayouts)
    }

    override fun describeContents(): Int {
       return 0
    }

    override fun toString(): String {
        return "Message{" +
                "chat=" + chat +
                ", chatLayouts=" + chatLayouts +
                ", layouts=" + layouts +
                ", actor=" + actor +
                '}'.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeParcelable(chat, flags)
            writeTypedList(chatLayouts)
            writeTypedList(layouts)
            writeParcelable(actor, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }
}
