/*
 * Turns each scroll delta into hide or show calls on floating action buttons found by key in a
 * container; a null container, a missing view or a non-FAB view is skipped.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Hides [hideButtonIds] FABs while the user scrolls down and shows [showButtonIds] when scrolling up. */
class FabScrollListener(
    private val hideButtonIds: ArrayList<String>,
    private val showButtonIds: ArrayList<String>,
    private val container: ViewGroup?,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // A dy of zero, as in a horizontal-only scroll, falls to the show branch.
        if (dy > 0) {
            for (id in hideButtonIds) {
                (container?.findViewByKey(id) as? FloatingActionButton)?.hide()
            }
        } else {
            for (id in showButtonIds) {
                (container?.findViewByKey(id) as? FloatingActionButton)?.show()
            }
        }
    }
}
