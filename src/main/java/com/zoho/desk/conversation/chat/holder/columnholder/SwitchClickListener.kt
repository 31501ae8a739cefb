/*
 * Handles three click actions chosen by type. Type 0 builds and shows a searchable time zone
 * dialog for a DateTimeColumnHolder. It resets the holder's tempZone to the layout's
 * defaultTimeZone, fills a filtered list from ZDResourceUtil.timeZoneList and feeds search text
 * into the filter. It also passes item clicks to ArrayItemClickListener and hands the shown dialog
 * to the adapter. Type 2 dismisses a DatePickerDialog2, and any other type calls setCurrentItem(0,
 * false) on a TimePickerDialog2. A target of the wrong class throws ClassCastException.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.app.AlertDialog
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.datepicker.DatePickerDialog2
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.desk.conversation.util.ZDFilteredArrayAdapter
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject
import java.util.ArrayList
import timepicker.TimePickerDialog2

/**
 * target must match type or the cast throws on click: 0 DateTimeColumnHolder, 2 DatePickerDialog2,
 * otherwise TimePickerDialog2. (The platform bottom sheet's view click lives in
 * com.zoho.desk.platform.sdk.ui.fragments.BottomSheetViewClickListener.)
 */
class SwitchClickListener(
    private val type: Int,
    private val target: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // Shows the searchable time zone list
            0 -> {
                val viewHolder = target as DateTimeColumnHolder
                // Every opening starts tempZone from the layout's defaultTimeZone, not from an
                // earlier pick. layout must be non-null and its content must hold that key, or
                // this throws.
                viewHolder.tempZone.set(
                    JSONObject(viewHolder.layout!!.content)
                        .getString("defaultTimeZone")
                )
                // dateTimeLayout serves only as the parent for layout params. With attachToRoot
                // false, the view is attached later by the dialog's setView.
                val inflate =
                    LayoutInflater.from(viewHolder.itemView.context).inflate(
                        R.layout.zd_chat_time_zone_list,
                        viewHolder.dateTimeLayout,
                        false
                    )
                val listView = inflate.findViewById<ListView>(R.id.list)
                // This no-match label is handed to the adapter below instead of being shown here.
                val textView = inflate.findViewById<TextView>(R.id.invalid_timezone)
                textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                textView.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TIME_ZONE_NO_MATCH)
                val editText = inflate.findViewById<EditText>(R.id.search_area)
                editText.hint = "Search"
                editText.setHintTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
                editText.background.mutate().setColorFilter(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT), PorterDuff.Mode.SRC_ATOP)
                editText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                // The ArrayList constructor copies timeZoneList, so changes to the adapter's list
                // never reach the shared list.
                val zDFilteredArrayAdapter = ZDFilteredArrayAdapter(
                    viewHolder.itemView.context,
                    ArrayList(ZDResourceUtil.timeZoneList),
                    textView
                )
                listView.adapter = zDFilteredArrayAdapter
                listView.divider = null
                listView.setOnScrollListener(CardAdapter())
                zDFilteredArrayAdapter.itemClickListener =
                    ArrayItemClickListener(
                        zDFilteredArrayAdapter,
                        listView,
                        viewHolder
                    )
                // Each keystroke in the search box goes through FilterTextWatcher to this adapter.
                editText.addTextChangedListener(FilterTextWatcher(zDFilteredArrayAdapter))
                val alertDialogForLocation: AlertDialog.Builder =ZDDateUtil.getAlertDialog(viewHolder.itemView.context)
                val textView2 = TextView(viewHolder.itemView.context)
                textView2.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SELECT_TIME_ZONE)
                textView2.setPadding(20, 30, 20, 30)
                textView2.textSize = 20.0f
                textView2.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                textView2.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
                alertDialogForLocation.setCustomTitle(textView2)
                alertDialogForLocation.setView(inflate)
                alertDialogForLocation.setNegativeButton("cancel", DialogDismissListener(viewHolder))
                // show() creates and displays the dialog. The window and button lookups below need
                // it first, because AlertDialog.getButton returns null before the dialog is shown.
                val create: AlertDialog = alertDialogForLocation.show()
                create.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        ZDThemeUtil.getColor(
                            ZDThemeUtil.ZDColorEnum.CONTAINER_COLOR
                        )
                    )
                )
                // -2 is DialogInterface.BUTTON_NEGATIVE, the cancel button set above with
                // DialogDismissListener.
                create.getButton(-2)
                    .setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                // The adapter receives the dialog only after show, so it holds the instance that
                // is actually on screen.
                zDFilteredArrayAdapter.dialog = create
            }
            2 -> {
                val datePickerFragment = target as DatePickerDialog2
                val i = DatePickerDialog2.UNSET_VALUE
                // Type 2 only closes the date picker held in target.
                datePickerFragment.dismiss()
            }
            else -> {
                val timePicker = target as TimePickerDialog2
                val i2 = TimePickerDialog2.DEFAULT_VALUE
                timePicker.setCurrentItem(0, false)
            }
        }
    }
}
