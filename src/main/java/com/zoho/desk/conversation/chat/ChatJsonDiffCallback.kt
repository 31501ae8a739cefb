/*
 * Diff callback for a JSON array of cards that judges every position by one shared pair of
 * ChatLayout objects, not by the array elements. Only the list lengths come from the arrays.
 */
package com.zoho.desk.conversation.chat

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.zoho.desk.conversation.pojo.ChatLayout

import org.json.JSONArray

class ChatJsonDiffCallback(
    private val oldList: JSONArray,
    private val newList: JSONArray,
    private val oldLayout:ChatLayout,  // Pass the layouts to the callback
    private val newLayout: ChatLayout
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.length()

    override fun getNewListSize() = newList.length()

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = true

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // The result does not depend on the positions. If the two layouts agree on isSelected,
        // every item counts as unchanged. If they do not, every item counts as changed and gets
        // the same "itemModified" payload.
        return oldLayout.isSelected == newLayout.isSelected
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val payload = Bundle()

        // Compare the selection state of the buttons
        if (oldLayout.isSelected != newLayout.isSelected) {
            payload.putBoolean("itemModified", true)
        }

        return if (payload.size() == 0) null else payload
    }
}
