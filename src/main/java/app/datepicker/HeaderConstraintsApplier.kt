/*
 * Places the header beside the picker body in a ConstraintLayout. The header is pinned to the
 * parent's top, bottom and start. The body spans from the header's end to the parent's end, and
 * the layout below it sits at the parent's bottom and end.
 */
package app.datepicker

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Applies constraints for header layout.
 */
class HeaderConstraintsApplier(
        private val picker: DatePickerDialog2,
        private val bodyLayout: LinearLayout
) : (ConstraintSet, View) -> Unit {
    override fun invoke(constraintSet: ConstraintSet, datePickerBody: View) {
        // Header layout constraints
        constraintSet.connect(picker.headerView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(picker.headerView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(picker.headerView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

        // DatePicker body layout constraints
        constraintSet.connect(datePickerBody.id, ConstraintSet.START, picker.headerView.id, ConstraintSet.END)
        constraintSet.connect(datePickerBody.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(datePickerBody.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // The body's bottom is tied to the bottom layout's top, so the body ends above that layout
        // rather than at the parent's bottom.
        constraintSet.connect(datePickerBody.id, ConstraintSet.BOTTOM, bodyLayout.id, ConstraintSet.TOP)

        // Constraints for the layout below the date picker body
        constraintSet.connect(bodyLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(bodyLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    }
}
