/*
 * Routes a click to one of four actions, chosen by the integer type given at construction, and
 * casts target to the class that action needs. Type 0 toggles an image carousel page's selection.
 * Type 1 opens the map screen for a location message. Type 2 centres a map on the device's
 * position. Any other value selects a day in a date picker. The caller must pair each type with
 * the matching target, because a mismatch throws ClassCastException on the first click.
 */
package com.zoho.desk.conversation.carousel

import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.view.View
import com.zoho.desk.conversation.chat.holder.columnholder.LocationViewHolder
import com.zoho.desk.conversation.map.ZDMapActivity
import com.zoho.desk.ui.datetimepicker.date.DayType
import app.datepicker.DatePickerDialog2
import app.datepicker.DayViewHolder
import dateutils.getDayOfMonth
import dateutils.getMonthOf
import dateutils.isSameDay

class CarouselClickHandler(private val type:Int,private val target:Any):View.OnClickListener{

    override fun onClick(v: View) {
        when(type){

            0 -> {
                target as ImageCarouselFragment
                // Passing the negation of the current selection makes each tap flip it; message,
                // layout and chatLayout must already be set from the fragment arguments, or the !!
                // throws.
                setLayoutSelected(target.message!!, target.layout!!, target.viewModel,!target.chatLayout!!.isSelected)
            }

            1 -> {
                target as LocationViewHolder
                val intent =
                    Intent(v.context, ZDMapActivity::class.java)
                intent.putExtra("messageId", target.chatModel!!.message.chat.messageId)
                v.context.startActivity(intent)
            }

            2 -> {
                target as ZDMapActivity
                target.fusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                    // Got last known location. In some rare situations this can be null.
                    if (location == null) {
                        target.locationListener = LocationListener { loc ->
                            target.loadMap(loc.longitude, loc.latitude)
                        }
                        // Per the Android API, updates come at most every 600000 ms (10 minutes)
                        // and only after 10 metres of movement; a null locationManager skips the
                        // request without error.
                        target.locationManager?.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            600000,
                            10F,
                            target.locationListener!!
                        )
                    } else {
                        target.loadMap(location.longitude, location.latitude)
                    }
                }
            }

            else -> {
                target as DayViewHolder
                if (target.day.type == DayType.THIS_MONTH) {
                    val dialog = target.picker
                    DatePickerDialog2.updateHeader(dialog, target.day)
                    if (!dialog.selectedDate.isSameDay(
                            target.day.calendar
                        )
                    ) {
                        dialog.selectedDate = target.day.calendar
                    }
                    val previousMonthState = dialog.monthState
                    previousMonthState?.let {
                        // selectedDate already holds the tapped day here, so the old cell is
                        // redrawn only when it is a different date. For example, with 5 March
                        // selected, a tap on 9 March gives different days, so the 5 March cell
                        // repaints.
                        if (it.calendar.getDayOfMonth() != dialog.selectedDate.getDayOfMonth()
                            || it.calendar.getMonthOf() != dialog.selectedDate.getMonthOf()
                        ) {
                            dialog.calendarView.notifyDayChanged(it)
                        }
                    }
                    dialog.monthState = target.day
                    dialog.calendarView.notifyDayChanged(target.day)
                }
            }
        }
    }


}
