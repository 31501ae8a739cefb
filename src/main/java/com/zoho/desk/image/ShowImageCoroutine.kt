/*
 * Follows the same steps through ImageLoadTask.Listener: it shows the image view, sets the
 * drawable unless it is null, and calls onLoaded once the view is updated.
 */
package com.zoho.desk.image

import android.graphics.drawable.Drawable
import android.view.View
import kotlinx.coroutines.CoroutineScope

class ShowImageCoroutine(private val owner: ImageLoadTask.Listener, private val drawable: Drawable?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.getOuter().imageView.visibility = View.VISIBLE
        if (drawable != null)
            owner.getOuter().imageView.setImageDrawable(drawable)
        owner.getOuter().onLoaded()
    }

}
