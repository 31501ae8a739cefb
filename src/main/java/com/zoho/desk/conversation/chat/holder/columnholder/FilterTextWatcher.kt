/*
 * Feeds each text change into the adapter's filter so the list narrows as the user types; with a
 * null adapter every change is ignored.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.text.Editable
import android.text.TextWatcher
import com.zoho.desk.conversation.util.ZDFilteredArrayAdapter

internal class FilterTextWatcher(private val adapter: ZDFilteredArrayAdapter?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (adapter != null) {
            adapter.filter.filter(s)
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
