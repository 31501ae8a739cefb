/*
 * Bundles the settings for one picker arrangement: header and body layout params, year and date
 * text alignment, year list and calendar sizes and margins, and a ConstraintSet lambda that
 * defaults to the no-op EmptyConstraintSetAction.
 */
package app.datepicker

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Being a data class, copy can change a few fields and keep the rest. The defaults give a
 * wrap-content header and body, zero margins and a match-parent year picker.
 */
data class ViewBuilder(
    val headerLayout: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT),
    val datePickerBodyLayoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT),
    val yearTextGravity: Int = 0,
    val yearTextAlignment: Int = View.TEXT_ALIGNMENT_GRAVITY,
    val dateTextAlignment: Int = View.TEXT_ALIGNMENT_GRAVITY,
    val datePickerBodyMinHeight: Int = 0,
    val yearPickerHeight: Int = ConstraintLayout.LayoutParams.MATCH_PARENT,
    val yearPickerBottomMargin: Int = 0,
    val calendarViewHeight: Int = 0,
    val calendarMarginLeft: Int = 0,
    val calendarMarginRight: Int = 0,
    val calendarMarginTop: Int = 0,
    val calendarMarginBottom: Int = 0,
    val isCalendarCentered: Boolean = false,
    val constraintSetLambda: ConstraintSet.(View) -> Unit = EmptyConstraintSetAction
)
