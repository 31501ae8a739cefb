/*
 * A RippleDrawable built with the given color and mask and no content layer.
 */
package com.zoho.desk.platform.sdk.ui.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable

internal class MaskedRippleDrawable(color: ColorStateList, var mask: Drawable?,
          content: Drawable?) : RippleDrawable(color, mask, null) {
}
