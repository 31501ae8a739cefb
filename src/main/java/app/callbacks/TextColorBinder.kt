/*
 * Applies the stored value to a wheel as its text color when d is called.
 */
package app.callbacks

import java.util.concurrent.TimeUnit
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

class TextColorBinder : ec.b_2 {

    val colorString: Any?

    constructor(converter: WebkitToCompatConverterBoundaryInterface) {
        colorString = converter
    }

    constructor() {
        colorString = jg.l_2(ig.d_2.h, TimeUnit.MINUTES)
    }

    override fun d(wheel: fc.g_2) {
        // A null value passes through the cast.
        wheel.d.setTextColor(colorString as String?)
    }
}
