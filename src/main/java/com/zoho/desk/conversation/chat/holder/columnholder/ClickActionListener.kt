/*
 * Opens a themed dialog listing supported formats when a view is tapped, built from the
 * zd_mime_dialog layout with localized labels and theme colors. Only mode 0 does anything, so any
 * other mode value makes a tap a no-op. The holder supplies the Context for inflation and for the
 * dialog, and the given text fills the message.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil

// Mode 0 shows the supported-formats dialog. (The chat SDK's dropdown selection dialog, the
// other mode, lives in chat.widget.DropdownDialogClickListener.)
internal class ClickActionListener(private val holder: RecyclerView.ViewHolder, private val text: String?, private val mode: Int) :View.OnClickListener {

    override fun onClick(v: View) {
        when(mode){
            0->{
                (holder as AttachmentPreviewHolder2).let {
                    val title = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUPPORTED_FORMAT)
                    val view = LayoutInflater.from(holder.itemView.context).inflate(R.layout.zd_mime_dialog, null)
                    val builder = AlertDialog.Builder(holder.itemView.context)
                    builder.setView(view)
                    // The dialog is created before its views are filled in so that this same
                    // instance can be handed to the Done button's listener below, and later text
                    // changes still show because the inflated view is the one the dialog holds.
                    val dialog = builder.create()
                    BackgroundUtil.applySelectedStateBackground(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND), 15, view)
                    val titleView = view.findViewById<TextView>(R.id.title)
                    titleView.text = title
                    titleView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                    val messageView = view.findViewById<TextView>(R.id.message)
                    // A null text leaves the message empty, since TextView shows null as an empty
                    // string.
                    messageView.text = text
                    messageView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                    val dismissButton = view.findViewById<Button>(R.id.dismiss)
                    dismissButton.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.DONE)
                    dismissButton.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                    dismissButton.setOnClickListener(DelegatingClickListener(1, dialog))
                    dialog.show()
                }
            }
        }
    }
}
