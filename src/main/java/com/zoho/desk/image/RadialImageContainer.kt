/*
 * Wraps an image view in a frame layout, with an optional progress bar and placeholder text
 * centred on top, and fills it from a bitmap or, through Glide, from a URI, GlideUrl or string
 * URL. Callers set the public properties and then call render. render creates the child views when
 * needed, styles the text, works out a corner radius, builds request options and starts the load
 * on the main dispatcher. The load callbacks either reveal the image via showImage or fall back to
 * showPlaceholder, and report the outcome to the registered ImageLoadListener.
 */
package com.zoho.desk.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
internal class RadialImageContainer(context: Context) : FrameLayout(context,null,0) {

    /**
     * onSuccess fires from showImage after a URL load succeeds, so a bitmap set directly never
     * triggers it; onFailed receives Glide's exception, which may be null.
     */
    interface ImageLoadListener {
        fun onSuccess()
        fun onFailed(e: GlideException?)
    }

    private var textView : TextView? = null
    private var imageViewListener: ImageLoadListener? = null
    var placeHolderText: String? = null
    var fontColor: Int? = null
    var fontSize: Float? = null
    var typeFace: Typeface? = null
    var fontWeight: Int? = null

    var photoUrl: String? = null
    var glideUrl: GlideUrl? = null
    var uri: Uri? = null
    var bitmap: Bitmap? = null
    var glideOptions: BaseRequestOptions<*>? = null
    var placeHolderRes: Int? = null
    var placeHolderTintColor: Int? = null
    var showStaticPlaceholder: Boolean = false
    var placeHolderDrawable: Drawable? = null
    var radius: Float? = null
    /**
     * Read only when render first creates the image view, where it picks the zoomable subclass and
     * adds a progress bar; later changes do not swap an existing view.
     */
    private var zoomable: Boolean = false
    var retainSizeOnZoom = false
    var retrieveFromCache = false
    internal var imageView: ZDRadialImageView? = null
    private var progressBar: ProgressBar? = null
    var scaleType = ImageView.ScaleType.FIT_CENTER
    /**
     * -1 keeps the image view's current layout height when a static placeholder is shown; any
     * other value is applied in pixels.
     */
    var staticPlaceHolderHeight = -1
    var staticPlaceHolderWidth = -1
    /**
     * -1 leaves the progress bar at wrap_content; any other value sets both its width and height
     * in pixels.
     */
    var progressBarSize = -1
    var signature = ""

    fun getImageView(): ImageView? = imageView
    internal val radialImageView: ZDRadialImageView? get() = imageView

    fun setImageViewListener(listener: ImageLoadListener) {
        imageViewListener = listener
    }

    fun setZoomable(zoomable: Boolean) {
        this.zoomable = zoomable
    }

    /**
     * Children are measured against the container's own specs before FrameLayout runs its normal
     * measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec,heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Clears any placeholder tint set by render or showPlaceholder so the loaded image shows
     * uncoloured, then hides progress and text and notifies the listener.
     */
    private fun showImage(imageView: ZDRadialImageView) {
        imageView.colorFilter = null
        progressBar?.visibility = View.GONE
        textView?.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        imageViewListener?.onSuccess()
    }

    /**
     * Placeholder text wins over any drawable; if neither a drawable nor a resource exists, only
     * the progress bar is hidden and the image view is left as it was.
     */
    private fun showPlaceholder(imageView: ZDRadialImageView) {
        progressBar?.visibility = View.GONE
        if (placeHolderText != null) {
            textView?.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        } else {
            // An explicit drawable takes priority over the resource id.
            val placeholderDrawable = when {
                placeHolderDrawable != null -> placeHolderDrawable
                placeHolderRes != null -> ContextCompat.getDrawable(context,placeHolderRes!!)
                else -> null
            }
            placeholderDrawable?.let {
                if (showStaticPlaceholder) {
                    // Static sizes overwrite the image view's layout params only when set.
                    if (staticPlaceHolderHeight != -1){
                        imageView.layoutParams.height = staticPlaceHolderHeight
                    }
                    if (staticPlaceHolderWidth != -1){
                        imageView.layoutParams.width = staticPlaceHolderWidth
                    }
                }
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(it)
                placeHolderTintColor?.let { tintColor -> imageView.setColorFilter(tintColor) }
            }
        }
    }

    /**
     * Can run repeatedly: each child view is created once, and every later call only restyles it
     * and starts a new load.
     */
    fun render() {
        invalidate()
        if (imageView == null) {
            imageView = if (zoomable) ZDZoomableImageView(context) else ZDRadialImageView(context, null)
            imageView?.id  = R.id.zdITZDImageView
            imageView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
            imageView?.scaleType = scaleType
            addView(imageView)
        }
        // The progress bar exists only for zoomable containers, so elsewhere
        // progressBar?.visibility does nothing for other containers.
        if (progressBar == null && zoomable) {
            progressBar = ProgressBar(context)
            progressBar?.id  = R.id.zdProgressView
            progressBar?.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            addView(progressBar)
        }
        // The text view is created only if placeholder text is already set when render runs.
        if (textView == null && placeHolderText != null) {
            textView = TextView(context)
            textView?.id  = R.id.zdITTextView
            textView?.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            addView(textView)
        }

        if (progressBarSize != -1){
            progressBar?.layoutParams?.height = progressBarSize
            progressBar?.layoutParams?.width = progressBarSize
        }

        // Text shows only when neither a placeholder resource nor a drawable is set; for example,
        // a set placeHolderRes makes show true, and the negation then hides the text.
        textView?.apply {
            var show = false
            placeHolderRes?.let { show=true }
            placeHolderDrawable?.let { show=true }
            show = !show
            visibility = if (show) View.VISIBLE else View.GONE
            placeHolderText?.let { text = it }
            fontColor?.let { color -> setTextColor(color) }
            // The size is taken in raw pixels, not sp.
            fontSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
            typeFace?.let { typeface = it }
            fontWeight?.let {
                // Applies the weight as a style on top of the typeface chosen just above.
                setTypeface(typeface ,it)
            }

        }



        // A CornerRadiusDrawable background supplies its radius unscaled; otherwise radius is
        // treated as dp, e.g. 8 dp at 480 dpi gives 8 × 3 = 24 px.
        imageView?.apply{
            scaleType = this@RadialImageContainer.scaleType
            // dp radius is converted to pixels using the screen density
            val corners = if (this@RadialImageContainer.background is CornerRadiusDrawable) (this@RadialImageContainer.background as CornerRadiusDrawable).cornerRadius else this@RadialImageContainer.radius?.let { it * (this@RadialImageContainer.context.resources.displayMetrics.densityDpi/160f )}
            // A null result leaves the image view's current radius unchanged.
            corners?.let { rad ->
                radius = rad
                imageView?.let {
                    it.radius = rad
                    it.requestLayout()
                }
            }

            var loadHandled = false
            // A bitmap takes precedence over every URL source and is shown at once, without the
            // progress bar or a listener call.
            bitmap?.let { bmp ->
                setImageBitmap(bmp)
                visibility = View.VISIBLE
                loadHandled = true
            }

            if (!loadHandled) {
                // Source precedence is uri, then glideUrl, then photoUrl.
                val url = when {
                    uri != null -> uri
                    glideUrl != null -> glideUrl
                    photoUrl != null -> photoUrl
                    else -> null
                }
                url?.let {
                    // The spinner shows for cached zoomable loads or static placeholders; a
                    // zoomable container with retrieveFromCache false hides it.
                    progressBar?.visibility = if ((zoomable && retrieveFromCache) || showStaticPlaceholder) View.VISIBLE else View.GONE
                    // Non-empty placeholder text suppresses Glide's placeholder so the text stands
                    // in instead.
                    val placeholder = if (placeHolderText.isNullOrEmpty()) placeHolderRes else null
                    val placeholderDrawable = if (placeHolderText.isNullOrEmpty())  placeHolderDrawable else null
                    // Fractional pixels are truncated, and 0 disables the rounded-corner transform
                    // below.
                    val corner = corners?.toInt() ?: 0
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply {
                        // With a static placeholder, Glide gets no placeholder at all; a resource
                        // id of -1 is also skipped.
                        if(!showStaticPlaceholder){
                            placeholder?.takeIf { it != -1 }?.let {
                                placeholder(it).fitCenter()
                            }
                            placeholderDrawable?.let {
                                placeholder(it)
                            }
                        }

                        // Each scale type is paired with a matching Glide fit before rounding, so
                        // corners are cut on the already-fitted bitmap; CENTER shares
                        // CenterInside, and unlisted types use FitCenter.
                        if (corner > 0) {
                            when (this@RadialImageContainer.scaleType) {
                                ImageView.ScaleType.CENTER -> transform(CenterInside(), RoundedCorners(corner))
                                ImageView.ScaleType.CENTER_INSIDE -> transform(CenterInside(), RoundedCorners(corner))
                                ImageView.ScaleType.CENTER_CROP -> transform(CenterCrop(), RoundedCorners(corner))
                                else -> transform(FitCenter(), RoundedCorners(corner))
                            }
                        }
                        // Caller options are applied last, so their settings override the defaults
                        // above wherever both set the same value.
                        glideOptions?.let { apply(glideOptions as BaseRequestOptions<*>) }
                    }

                    // The tint stays on the view while loading and is cleared by showImage on
                    // success.
                    placeHolderTintColor?.let { setColorFilter(it) }

                    // Captured in a local so both launched coroutines use the value read during
                    // this render.
                    val signature = signature
                    // In the cached path, the failure handler skips showPlaceholder when a static
                    // placeholder is in use; the other path always shows it.
                    if (retrieveFromCache) {
                        visibility = View.VISIBLE
                        CoroutineScope(Dispatchers.Main).launch {
                            loadSignedImage(this@apply,
                                it,
                                signature,
                                options,
                                { e, _ ->
                                    if (!showStaticPlaceholder)
                                        showPlaceholder(this@apply)
                                    imageViewListener?.onFailed(e)
                                },
                                {
                                    showImage(this@apply)
                                    this@RadialImageContainer.imageView?.scaleType = this@RadialImageContainer.scaleType
                                })
                        }
                    } else {
                        val cPlaceHolder = if (showStaticPlaceholder) null else placeholder
                        // Passes -1 when no placeholder resource applies, matching the -1 sentinel
                        // used for sizes above.
                        val tOverride = cPlaceHolder ?: -1
                        val rZoom = retainSizeOnZoom
                        visibility = View.VISIBLE
                        CoroutineScope(Dispatchers.Main).launch {
                            loadImage(this@apply,
                                it,
                                signature,
                                { e, _ ->
                                    showPlaceholder(this@apply)
                                    imageViewListener?.onFailed(e)
                                },
                                {
                                    showImage(this@apply)
                                    this@RadialImageContainer.imageView?.scaleType = this@RadialImageContainer.scaleType
                                },
                                tOverride,
                                rZoom,
                                options)
                        }
                    }
                    // Marks the load as started so the fallback below does not replace the view
                    // while the asynchronous load is pending.
                    loadHandled = true
                }
            }

            // Reached only when there is neither a bitmap nor any URL source.
            if (!loadHandled) {
                showPlaceholder(this)
            }
        }
    }
}
