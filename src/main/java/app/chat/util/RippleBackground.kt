package app.chat.util

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.zoho.livechat.android.R

/** A list row's pressed look: the SDK's ripple in a theme colour. */
object RippleBackground {
    @JvmStatic
    fun setRippleBackground(rippleColor: Int, view: ViewGroup) {
        try {
            // A wrong drawable type or a missing mask layer throws here, which leaves the
            // view's background as it was.
            val rippleFromTemplate = ResourcesCompat.getDrawable(
                view.resources, R.drawable.salesiq_ripple, view.context.theme
            ) as RippleDrawable
            val mask = rippleFromTemplate.findDrawableByLayerId(R.id.ripple_mask)
            mask.setTintList(
                ColorStateList.valueOf(ThemeColors.resolveColor(view.context, rippleColor))
            )
            view.setBackground(rippleFromTemplate)
        } catch (e: Exception) {
            // The ripple background is optional; failures are ignored.
        }
    }
}
