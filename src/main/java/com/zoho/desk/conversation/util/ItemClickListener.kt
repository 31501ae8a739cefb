/*
 * Forwards a row click to the adapter's dialog listener, passing the adapter's dialog and the
 * stored row position.
 */
package com.zoho.desk.conversation.util

import android.view.View

internal class ItemClickListener(
    private val zdFilteredArrayAdapter: ZDFilteredArrayAdapter,
    val i: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        zdFilteredArrayAdapter.itemClickListener!!.onClick(zdFilteredArrayAdapter.dialog, i)
    }
}
