package com.zoho.desk.platform.sdk.ui.classic.listview

import android.view.View
import com.google.android.material.chip.ChipGroup

/**
 * A chip tap in a platform list.
 */
class ChipClickListener(private val target: ChipGroup) : View.OnClickListener {
    override fun onClick(view: View) {
        ListClickHandlers.onChipClick( target,view)
    }
}
