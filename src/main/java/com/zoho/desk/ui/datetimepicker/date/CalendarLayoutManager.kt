/*
 * Lays out a CalendarView's items in a non-reversed LinearLayoutManager and supplies a smooth
 * scroller that snaps its target item to the start edge. When that scroller holds a MonthState,
 * both scroll distances are reduced by monthOffset, the position of the month view tagged for that
 * state inside the item view.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import datepicker.CalendarAdapter
import app.datepicker.CalendarView
import app.datepicker.MonthState

class CalendarLayoutManager(val calView: CalendarView, orientation: Int) :
    LinearLayoutManager(calView.context, orientation, false) {

    fun getCalendarAdapter(): CalendarAdapter {
        // Throws ClassCastException if the view's adapter is not a CalendarAdapter.
        return calView.adapter as CalendarAdapter
    }

    inner class CalendarSmoothScroller(position: Int) : LinearSmoothScroller(calView.context) {
        val month: MonthState? = null

        init {
            // The adapter position the scroll heads for.
            targetPosition = position
        }

        override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
            var offset = super.calculateDyToMakeVisible(view, snapPreference)
            val target = month ?: return offset
            offset -= monthOffset(this@CalendarLayoutManager, target, view)
            return offset
        }

        override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
            var offset = super.calculateDxToMakeVisible(view, snapPreference)
            val target = month ?: return offset
            offset -= monthOffset(this@CalendarLayoutManager, target, view)
            return offset
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }

    }

    companion object {
        /** Distance from the item view's origin to the month view tagged for [state], plus the month margin. */
        internal fun monthOffset(manager: CalendarLayoutManager, state: MonthState, view: View): Int {
            // Matches a view whose tag equals the boxed hash of state.month; if none is found the
            // offset stays 0.
            val month = view.findViewWithTag<View>(state.month.hashCode())
            var offset = 0
            if (month != null) {
                val bounds = Rect()
                month.getDrawingRect(bounds)
                (view as ViewGroup).offsetDescendantRectToMyCoords(month, bounds)
                val calView = manager.calView
                // Example: with orientation 1, monthMarginTop 8 and bounds.top 40, the offset is
                // 48; any other orientation uses the start margin plus bounds.left.
                offset = when (calView.orientation == 1) {
                    true -> calView.monthMarginTop + bounds.top
                    else -> calView.monthMarginStart + bounds.left
                }
            }
            return offset
        }
    }
}
