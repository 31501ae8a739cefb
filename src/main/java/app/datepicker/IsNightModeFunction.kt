/*
 * Reports whether the picker's context is in night mode by masking uiMode down to its night bits.
 */
package app.datepicker

import android.content.res.Configuration

/**
 * Function to check if the device is in night mode.
 */
class IsNightModeFunction(private val picker: DatePickerDialog2) : () -> Boolean {
    override fun invoke(): Boolean {
        val currentNightMode = picker.context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        // UI_MODE_NIGHT_UNDEFINED, and any other value, counts as not night.
        return when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_YES -> true
            else -> false
        }
    }
}
