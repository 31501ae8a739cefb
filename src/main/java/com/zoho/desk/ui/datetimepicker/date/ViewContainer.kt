package com.zoho.desk.ui.datetimepicker.date

import android.view.View

/** Holds one day cell's view, as the calendar's day binder creates it. */
open class ViewContainer(val view: View)
