package app.datepicker

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Constraint set action that does nothing.
 */
val EmptyConstraintSetAction: ConstraintSet.(view: View) -> Unit = {}
