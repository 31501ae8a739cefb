package com.zoho.desk.platform.sdk.ui.classic.customviews

import android.content.Context
import android.widget.LinearLayout

/** The view that holds one rendered segment. */
class SegmentContainer(context: Context) : LinearLayout(context)
