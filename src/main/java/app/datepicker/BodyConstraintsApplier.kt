package app.datepicker

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Applies constraints for body layout.
 */
class BodyConstraintsApplier(
        private val picker: DatePickerDialog2,
        private val bodyLayout: LinearLayout
) : (ConstraintSet, View) -> Unit {
    /**
     * Stacks header, body and bodyLayout vertically. The header's own constraints and the body's
     * horizontal ones are not set here.
     */
    override fun invoke(constraintSet: ConstraintSet, datePickerBody: View) {
        // DatePicker body layout constraints
        constraintSet.connect(datePickerBody.id, ConstraintSet.TOP, picker.headerView.id, ConstraintSet.BOTTOM)
        // Constraints for the layout below the date picker body
        constraintSet.connect(bodyLayout.id, ConstraintSet.TOP, datePickerBody.id, ConstraintSet.BOTTOM)
        constraintSet.connect(bodyLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    }
}
