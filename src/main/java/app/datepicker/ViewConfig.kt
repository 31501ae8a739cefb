/*
 * Holds optional factories for day, month header and footer views, plus a month view class name.
 */
package app.datepicker

import android.view.View

data class ViewConfig(
        val dayView: ((View) -> View)?,
        val monthHeaderView: (() -> View)?,
        val monthFooterView: (() -> View)?,
        val monthViewClass: String?,
)
