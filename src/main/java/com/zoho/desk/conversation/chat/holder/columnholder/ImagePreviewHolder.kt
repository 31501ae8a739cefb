/*
 * Shows one image from a JSON payload's source URL in a recycler row, switching between the image,
 * a loading spinner and a themed error card. The init block styles the error card and wires its
 * retry text to reload the stored payload, so retry only works after loadImage has run once and
 * saved a payload. loadImage sends the URL to Glide with a center crop and rounded corners, and
 * the request listener picks which of the three views stays visible when the load ends.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.card.MaterialCardView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject
import com.bumptech.glide.load.resource.bitmap.CenterCrop as CenterCropTransform
import com.bumptech.glide.load.resource.bitmap.RoundedCorners as RoundedCornersTransform

class ImagePreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val image = itemView.findViewById<ImageView>(R.id.image_preview)
    private val errorLayout = itemView.findViewById<MaterialCardView>(R.id.error_layout)
    private val loader = itemView.findViewById<ProgressBar>(R.id.loader)

    init {
        val errorIcon = itemView.findViewById<ImageView>(R.id.error_icon)
        val hint = itemView.findViewById<TextView>(R.id.hint)
        val retry = itemView.findViewById<TextView>(R.id.retry)
        val error = itemView.findViewById<ConstraintLayout>(R.id.error)

        errorIcon.imageTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        hint.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        retry.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        error.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
        errorLayout.apply {
            setStrokeColor(
                ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER))
            )
            // Stroke width 3 and radius 16f are given to the card as raw pixel values, not
            // converted from dp.
            strokeWidth = 3
            radius = 16f
        }
        hint.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.FAILED_TO_LOAD)
        retry.text = "Retry"
        // Retry reuses the payload saved by the last loadImage call and runs the same Glide
        // request into the same ImageView again.
        retry.setOnClickListener {
            loadImage(payload!!)
        }
        BackgroundUtil.applyInputViewBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER),
            image
        )
    }

    /**
     * Holds the last payload passed to loadImage, which the retry handler reads.
     */
    var payload: JSONObject? = null

    fun loadImage(payloadObject: JSONObject) {
        payload = payloadObject
        // getString throws JSONException when the payload has no source key, so no Glide request
        // is started.
        val imageLink = payload!!.getString("source")

        // The transformations run in order: the image is first center-cropped to the view, then
        // its corners are rounded by 5dp converted to pixels for the screen density.
        Glide.with(image).load(imageLink)
            .apply(RequestOptions()).transform(
                CenterCropTransform(),
                RoundedCornersTransform(
                    ZDUIUtil.convertDpToPxInt(5f, image.context)
                )
            ).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    image.isGone = true
                    errorLayout.isVisible = true
                    loader.isGone = true
                    // Returning true tells Glide the failure is handled, so it applies no error
                    // drawable to the target and the error card stands in its place.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: com.bumptech.glide.load.DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    loader.isGone = true
                    errorLayout.isGone = true
                    image.isVisible = true
                    // Returning false lets Glide go on to put the drawable into the ImageView
                    // itself.
                    return false
                }
            }).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(image)
    }
}
