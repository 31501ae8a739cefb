/*
 * Supplies a DiffUtil.ItemCallback for NewChatModel rows of the chat list. Identity is the chat
 * messageId. Contents compare chat fields, the row's display flags and the per-button selection
 * state in chatLayouts. getChangePayload packs each changed field into a Bundle under its own key
 * so the adapter can update part of a row. Each key carries the new value, except itemSelection,
 * which is only a flag.
 */
package com.zoho.desk.conversation.chat

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

object NewChatModelDiffer {

    internal val comparator = object : DiffUtil.ItemCallback<NewChatModel>() {

        override fun areItemsTheSame(oldItem: NewChatModel, newItem: NewChatModel): Boolean {
            // Any old item whose status is "SUBMITTED" counts as the same item as whatever it is
            // compared with, whatever the ids are.
            return oldItem.message.chat.messageId == newItem.message.chat.messageId ||
                    oldItem.message.chat.status == "SUBMITTED"
        }

        override
        fun areContentsTheSame(oldItem: NewChatModel, newItem: NewChatModel): Boolean {
            val left = oldItem.message
            val right = newItem.message
           return left.chat.messageId == right.chat.messageId &&
                    left.chat.status == right.chat.status &&
                    left.chat.createdTime == right.chat.createdTime &&
                    left.chat.message == right.chat.message &&
                    left.chat.typeObject == right.chat.typeObject &&
                    left.chat.meta == right.chat.meta &&
                    oldItem.isClickable == newItem.isClickable &&
                   ( if(oldItem.message.chatLayouts != null && newItem.message.chatLayouts != null ){
                       // Lists of different sizes always count as changed. Lists of equal size are
                       // compared index by index on isSelected and value, stopping at the first
                       // mismatch.
                       if(oldItem.message.chatLayouts?.size==newItem.message.chatLayouts?.size){
                           var isSame=true
                           for( i in oldItem.message.chatLayouts?.indices!!){
                                if(oldItem.message.chatLayouts!![i].isSelected!=newItem.message.chatLayouts!![i].isSelected || oldItem.message.chatLayouts!![i].value!=newItem.message.chatLayouts!![i].value){
                                      isSame=false
                                      break
                                }
                           }
                           isSame
                       }else{
                           false
                       }
                   }else {
                       // If either chatLayouts is null, the buttons are left out of the comparison
                       // and count as equal.
                       true
                   }) &&
                    left.actor?.name == right.actor?.name &&
                    oldItem.isCanShowActor == newItem.isCanShowActor &&
                    oldItem.isCanShowDate == newItem.isCanShowDate &&
                    oldItem.isTop == newItem.isTop &&
                    oldItem.isBottom == newItem.isBottom
        }

        // DiffUtil calls this only for pairs that are the same item but have different contents.
        override fun getChangePayload(oldItem: NewChatModel, newItem: NewChatModel): Any? {
            val left = oldItem.message.chat
            val right = newItem.message.chat
            val leftLayout=oldItem.message.layouts
            val rightLayout=newItem.message.layouts

            val payload = Bundle()

            if (oldItem.isClickable != newItem.isClickable) {
                payload.putBoolean("isClickable", newItem.isClickable)
            }

            if (left.meta != right.meta) {
                payload.putString("meta", right.meta)
            }
            // Flag a selection change only when equally sized layout lists differ in an item
            if(( if(oldItem.message.chatLayouts.size==newItem.message.chatLayouts.size){
                    var isSame=true
                    for( i in oldItem.message.chatLayouts.indices){
                        if(oldItem.message.chatLayouts[i].isSelected!=newItem.message.chatLayouts[i].isSelected || oldItem.message.chatLayouts[i].value!=newItem.message.chatLayouts[i].value){
                            isSame=false
                            break
                        }
                    }
                    // Example: old [false,"A"] against new [true,"A"] gives isSame false, so
                    // itemSelection is put. An old list of size 2 against a new one of size 3 puts
                    // nothing.
                    !isSame
                }else {
                    false
                })){
                payload.putBoolean("itemSelection", true)
            }
                   if (left.message != right.message) {
                payload.putString("message", right.message)
            }
            if (oldItem.isTop != newItem.isTop) {
                payload.putBoolean("isTop", newItem.isTop)
            }

            if (oldItem.isBottom != newItem.isBottom) {
                payload.putBoolean("isBottom", newItem.isBottom)
            }

            if (left.status != right.status) {
                // The new status is stored under the key "errorStatus", not "status", so readers
                // of the payload must look for it there.
                payload.putString("errorStatus", right.status)
            }

            if (left.typeObject != right.typeObject) {
                payload.putString("typeObject", right.typeObject)
            }

            // With no key set it returns null, and the row then gets a full bind instead of a
            // partial one.
            return if (payload.size() == 0) null else payload
        }
    }

}
