package com.zoho.desk.platform.sdk.ui.classic.customviews

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * A row whose children keep their own width or give way by their hugging priority ("Low",
 * "Medium", "High", one per child in order): a child that hugs its content weakly takes the room
 * the others leave.
 */
class HuggingLinearLayout(context: Context) : LinearLayout(context) {
    var priorities: List<String> = emptyList()

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (priorities.getOrNull(indexOfChild(child)) == "Low") {
            (child.layoutParams as? LayoutParams)?.let {
                it.width = 0
                it.weight = 1f
            }
        }
    }
}
