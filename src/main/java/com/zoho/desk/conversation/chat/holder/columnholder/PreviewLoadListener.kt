/*
 * Hides an AttachmentSelectionViewHolder's loader when Glide finishes a preview request, whether
 * it fails or succeeds.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PreviewLoadListener(
    val holder: AttachmentSelectionViewHolder
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        holder.loader.visibility = View.GONE
        // Returning false from either callback leaves Glide's own handling in place, so the target
        // still gets the image or error drawable.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        holder.loader.visibility = View.GONE
        return false
    }
}
