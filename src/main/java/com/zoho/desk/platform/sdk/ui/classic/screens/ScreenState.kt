package com.zoho.desk.platform.sdk.ui.classic.screens

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseListAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.ListRecyclerAdapter
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBottomSheetFragment
import com.zoho.desk.platform.sdk.ui.util.positiveOrNull

/**
 * Helpers that restore / save small pieces of screen state in a [Bundle].
 */

// ── Collapse state restore ──────────────────────────────────────────────────
// Restores the AppBarLayout collapsed/expanded state saved under the same key by
// [saveCollapseState]; expanded when nothing was saved.
internal fun com.google.android.material.appbar.AppBarLayout.restoreCollapseState(savedState: Bundle?) {
    // A null bundle changes nothing; a bundle without the key expands the bar. The change is not
    // animated.
    savedState?.let {
        setExpanded(it.getBoolean("Z_PLATFORM_COLLAPSE_STATE", true), false)
    }
}

// ── RecyclerView LayoutManager + scroll-state restore ───────────────────────
// Builds the list LayoutManager from the adapter's list style (grid vs linear) and restores
// the saved RecyclerView state.
internal fun ListRecyclerAdapter.AdapterData.createLayoutManager(
    context: android.content.Context,
    savedState: Bundle?
): androidx.recyclerview.widget.RecyclerView.LayoutManager {
    val recyclerState = savedState?.getParcelable<Parcelable>("RECYCLER_VIEW_STATE")
    return when (listStyle?.layoutType) {
        ZPlatformUIProto.ZPListStyle.ZPListLayoutType.grid -> {
            // Falls back to one column when there is no count; toInt truncates, e.g. 2.7 gives 2
            // columns.
            val coLumnCount = listStyle?.gridColoumnCount?.positiveOrNull() ?: 1f
            GridLayoutManager(context, coLumnCount.toInt())
        }
        else -> LinearLayoutManager(context)
    }.also { it.onRestoreInstanceState(recyclerState) }
}

// ── BottomSheet state restore ───────────────────────────────────────────────
// Applies a saved positive bottom-sheet state to the fragment and returns it, or null if none.
internal fun restoreBottomSheetState(fragment: ZPlatformBottomSheetFragment): Int? {
    val savedState = fragment.stateBundle ?: return null
    // The -1 default and the > 0 check treat a missing, zero or negative state as nothing saved.
    val bsState = savedState.getInt("Z_PLATFORM_BOTTOM_SHEET_STATE", -1).takeIf { it > 0 } ?: return null
    fragment.handleBottomSheetState(bsState)
    return bsState
}

// ── LoadMore state restore ──────────────────────────────────────────────────
// Restores the adapter's load-more flag. Only runs if the bundle contains the exact key.
internal fun <H, T, F> restoreLoadMoreState(adapter: BaseListAdapter<H, T, F>, savedState: Bundle?) {
    savedState?.let {
        // A missing key keeps the adapter's current loadMore instead of resetting it to false.
        if (!it.containsKey("Z_PLATFORM_LIST_LOAD_MORE")) return
        adapter.hasMoreData = it.getBoolean("Z_PLATFORM_LIST_LOAD_MORE", false)
    }
}

// ── Collapse state save ─────────────────────────────────────────────────────
// Saves the AppBarLayout expanded state (expanded == height equals bottom) into
// savedState under "Z_PLATFORM_COLLAPSE_STATE".
internal fun com.google.android.material.appbar.AppBarLayout.saveCollapseState(outState: Bundle?) {
    // True only when bottom equals height, e.g. height 200, bottom 200; bottom 120 saves false.
    outState?.putBoolean("Z_PLATFORM_COLLAPSE_STATE", this.let { it.height - it.bottom == 0 })
}
