/*
 * Closes a dialog from a button press, first hiding the soft keyboard through the window token of
 * the holder's item view.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager

internal class DialogDismissListener(private val holder: DateTimeColumnHolder) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val imm = holder.itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = holder.itemView.windowToken
        imm.hideSoftInputFromWindow(view, 0)
        dialog.dismiss()
    }

}
