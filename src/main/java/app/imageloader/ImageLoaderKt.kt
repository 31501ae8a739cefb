/*
 * Loads images through Glide into views or into the cache, and copies files on disk. Requests for
 * string urls can carry a signature made from a key and a sync time that is read once when these
 * top-level values are first initialized. While a signature has not yet loaded, the copy cached
 * under the previous sync time, read from preferences, is shown as a thumbnail. Two process-wide
 * sets record which signatures loaded and which keys failed, and later calls check them to choose
 * placeholders or to skip loading. The spinner and plain variants all call into loadImageInto.
 */
@file:JvmName("ImageLoaderKt")

package app.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop as CenterCropTransform
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.R
import com.zoho.livechat.android.LiveChatRuntime
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import com.bumptech.glide.signature.ObjectKey as SignatureKey
import chat.sync.ChatSyncUtil
import chat.sync.UiUtils
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import chat.widget.ImageLoadListener
import app.chat.util.ThemeColors

private val crossFadeFactory = DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build()

/**
 * Read once and reused in every signature built here until the process restarts.
 */
private val cacheTime = ChatSyncUtil.getTimeSinceSync()

/**
 * Keys that have successfully loaded images.
 */
private val loadedKeys = mutableSetOf<String?>()

/**
 * Keys that have failed to load images.
 */
private val failedKeys = mutableSetOf<String?>()

/**
 * Starts a circle-cropped load with submit(), so no view receives it and the result reaches only
 * the listener and Glide's caches. A width, when given, forces a square of width by width pixels.
 * The signature takes the form model_cacheTime, so model "a" with cacheTime 7 gives "a_7".
 */
internal fun loadCircleImage(
    context: Context,
    model: String,
    listener: ImageLoadListener?,
    width: Int?
) {
    val request = Glide.with(context)
        .asDrawable()
        .circleCrop()
        .load(model)
    width?.let {
        request.apply(
            RequestOptions().override(it, it)
        )
    }
    request.signature(SignatureKey("${model}_$cacheTime"))
        .listener(listener)
        .submit()
}

fun loadImageInto(
    imageView: ImageView,
    url: Any?,
    radius: Float? = null,
    isCached: Boolean = false,
    circleCrop: Boolean = false,
    listener: RequestListener<Drawable>? = null,
    placeHolder: Drawable? = null,
    cacheKey: String? = null
) {
    // Nothing is loaded when the runtime has no application context.
    LiveChatRuntime.applicationManager?.context?.applicationContext?.let { appContext ->
        var options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(appContext).apply {
            var request = load(url).apply {
                if (circleCrop) {
                    options = options.circleCrop()
                }
                radius?.let {
                    // The radius is in dp and is converted to pixels before the rounded corners
                    // are built.
                    val radius = UiUtils.dpToPx(it)
                    options =
                        options.transform(CenterCropTransform(), RoundedCorners(radius))
                }
                apply(options)
                if (listener != null) {
                    addListener(listener)
                }
            }
            var key: String? = cacheKey
            var context: String? = null
            // Non-string models get the placeholder but never a signature or a thumbnail.
            if (url !is String) {
                request = request.placeholder(placeHolder)
            } else {
                // Without a given cache key the url is used; a signature is only applied to cached loads then
                val enableSignature = if (key == null) {
                    key = url
                    isCached
                } else {
                    true
                }
                if (!enableSignature) {
                    request = request.placeholder(placeHolder)
                }
                if (enableSignature) {
                    // For example, key "u" with cacheTime 5 yields the signature "u_5".
                    context = "${key}_$cacheTime"
                    request = request.signature(
                        SignatureKey(context)
                    )
                    // Until this signature has loaded once in this process, the copy cached under
                    // the previous sync time (preference default "0") is requested as a thumbnail,
                    // so something shows while the new image loads.
                    if (!loadedKeys.contains(context)) {
                        val prevCacheTime =
                            UiUtils.getPreferences()?.getString(
                                "previous_image_cache_time",
                                "0"
                            )
                                ?: "0"
                        val previousImageKey = "${key}_$prevCacheTime"
                        val thumbnailRequest =
                            load(url as String)
                                .placeholder(placeHolder)
                                .apply(options)
                                .signature(
                                    SignatureKey(previousImageKey)
                                )
                        request = request.thumbnail(thumbnailRequest).addListener(
                            object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // The key, not the signed value, is marked as failed, so every
                                    // later call with this key skips the load at the end of this
                                    // function. Returning false leaves Glide to update the target
                                    // as usual.
                                    key?.let { failedKeys.add(it) }
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Once this is recorded, later calls with the same signature
                                    // skip both the thumbnail and the placeholder.
                                    loadedKeys.add(context)
                                    return false
                                }

                            }
                        )
                    }
                }
            }
            // Signed loads not yet seen to succeed show the placeholder until the image arrives.
            if (!context.isNullOrEmpty() && !loadedKeys.contains(context))
                request = request.placeholder(placeHolder)
            // A key that failed before is not loaded again in this process, so the view keeps what
            // it showed. An unsigned string url is blocked here only if an earlier signed load
            // with the same key failed.
            if (!(key != null && failedKeys.contains(key)))
                request.transition(DrawableTransitionOptions().transition(crossFadeFactory))
                    .into(imageView)
        }
    }
}

/**
 * Defaults differ from loadImageInto: isCached is true, so string urls get a signature, and the
 * placeholder is a spinner. The default is evaluated on each call, so each load gets its own
 * started drawable with a 2dp stroke and a 16dp radius, tinted from the theme attribute.
 */
internal fun loadImageWithSpinner(
    imageView: ImageView,
    url: Any?,
    radius: Float? = null,
    isCached: Boolean = true,
    circleCrop: Boolean = false,
    listener: RequestListener<Drawable>? = null,
    placeholder: Drawable? = (LiveChatRuntime.applicationManager?.context?.applicationContext ?: imageView.context).let { context ->
        CircularProgressDrawable(context).apply {
            strokeWidth = UiUtils.dpToPx(2f).toFloat()
            centerRadius = UiUtils.dpToPx(16f).toFloat()
            // scale of the arrow
            arrowScale = .5f

            // color of the spinner
            setColorSchemeColors(
                ThemeColors.resolveColor(
                    context,
                    R.attr.siq_chat_image_loader_color
                )
            )
            // start animation
            start()
        }
    },
    evictionKey: String? = null
) {
    loadImageInto(imageView, url, radius, isCached, circleCrop, listener, placeholder, evictionKey)
}

/**
 * Load image from a url string
 * @param imageView - ImageView to load image
 * @param url - url string
 */
internal fun loadImage(imageView: ImageView, url: String?) {
    loadImageWithSpinner(imageView, url)
}

/**
 * Load image from a url string
 * @param imageView - ImageView to load image
 * @param url - url string
 */
internal fun loadImageWithSize(imageView: ImageView, url: String?, radius: Float?) {
    // The radius is passed through in dp for rounded corners; the other options keep the spinner
    // defaults.
    loadImageWithSpinner(imageView, url, radius)
}

internal fun saveFileAsync(context: Context, file: File?, key: String?, outputFileName: String) {
    // Copies on a new thread into the app's files directory under outputFileName. A null file does
    // nothing, and an IOException is only printed, so callers get no signal of success or failure.
    Thread { try { file?.let { copyFile(it, File(context.filesDir, outputFileName)) } } catch (e: IOException) { e.printStackTrace() } }.start()
}

@Throws(IOException::class)
fun copyFile(inputFile: File, outputFile: File) {
    // The parent is created only when it exists as a reference but not on disk; a file with no
    // parent skips this step.
    if (!(outputFile.parentFile?.exists() != false)) outputFile.parentFile?.mkdirs()
    if (!outputFile.exists()) {
        outputFile.createNewFile()
    }
    val inputChannel = FileInputStream(inputFile).channel
    var outputChannel: FileChannel? = null
    try {
        // FileOutputStream truncates an existing file, so the copy replaces its contents rather
        // than appending to them.
        outputChannel = FileOutputStream(outputFile).channel
        // A single transferFrom, starting at position 0 and covering the input's full size, does
        // the copy.
        outputChannel.transferFrom(inputChannel, 0, inputChannel.size())
    } finally {
        inputChannel.close()
        outputChannel?.close()
    }
}
