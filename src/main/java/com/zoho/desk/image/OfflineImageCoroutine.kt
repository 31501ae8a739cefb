/*
 * Suspend block that makes the owner's image view visible, sets the drawable only when it is
 * non-null, then calls onLoaded; a null drawable keeps the current image.
 */
package com.zoho.desk.image

import android.graphics.drawable.Drawable
import android.view.View
import kotlinx.coroutines.CoroutineScope

class OfflineImageCoroutine(private val owner: OfflineImageLoadTask.Listener, private val drawable: Drawable?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.outer.imageView.visibility = View.VISIBLE
        if (drawable != null) owner.outer.imageView.setImageDrawable(drawable)
        owner.outer.onLoaded()
    }
}
