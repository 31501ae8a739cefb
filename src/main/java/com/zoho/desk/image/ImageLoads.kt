/*
 * Builds Glide requests that key the cache by a caller-given signature and hand each result to a
 * task-owned listener. On success the listener returns true and moves work to a main-thread
 * coroutine, so Glide itself does not set the drawable; on failure it calls the caller's callback
 * and lets Glide go on. The online and cache-only paths differ only in onlyRetrieveFromCache and
 * the coroutine class used.
 */
package com.zoho.desk.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A load into an image view: the loaded image is shown on the main thread, then onLoaded runs. */
class ImageLoadTask(val imageView: ImageView, private val loaded: () -> Unit) {
    fun onLoaded() = loaded()

    /**
     * Inner, so it carries the task with its view and callback; getOuter exposes that task.
     */
    inner class Listener(private val failed: (GlideException?, Boolean) -> Unit) : RequestListener<Drawable> {
        fun getOuter() = this@ImageLoadTask

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            failed(e, isFirstResource)
            // false lets Glide go on to notify the target of the failure, e.g. to show an error
            // drawable.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            CoroutineScope(Dispatchers.Main).launch { ShowImageCoroutine(this@Listener, resource).invoke(this) }
            // true tells Glide not to call the target, so the image appears only through
            // ShowImageCoroutine.
            return true
        }
    }
}

/** A load from the cache only (an image shown before, by its signature). */
class OfflineImageLoadTask(val imageView: ImageView, private val loaded: () -> Unit) {
    fun onLoaded() = loaded()

    inner class Listener(private val failed: (GlideException?, Boolean) -> Unit) : RequestListener<Drawable> {
        val outer get() = this@OfflineImageLoadTask

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            failed(e, isFirstResource)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            CoroutineScope(Dispatchers.Main).launch { OfflineImageCoroutine(this@Listener, resource).invoke(this) }
            return true
        }
    }
}

/**
 * Loads source (a uri, GlideUrl or url) into the view; placeholder is a drawable resource or -1,
 * and retainSize keeps the image's own size (for zooming).
 */
internal fun loadImage(
    imageView: ImageView,
    source: Any,
    signature: String,
    onFailed: (GlideException?, Boolean) -> Unit,
    onLoaded: () -> Unit,
    placeholder: Int,
    retainSize: Boolean,
    options: RequestOptions
) {
    // The signature is part of the cache key: the same source with signature "a" and with "b" is
    // stored and found as two entries.
    var request: RequestBuilder<*> = Glide.with(imageView).load(source).apply(options).signature(ObjectKey(signature))
        .listener(ImageLoadTask(imageView, onLoaded).Listener(onFailed))
    // -1 means no placeholder.
    if (placeholder != -1) request = request.placeholder(placeholder)
    if (retainSize) request = OriginalSizeOverrider(request)
    // into replaces any earlier request on this view.
    request.into(imageView)
}

/** Loads source from Glide's cache only. */
internal fun loadSignedImage(
    imageView: ImageView,
    source: Any,
    signature: String,
    options: RequestOptions,
    onFailed: (GlideException?, Boolean) -> Unit,
    onLoaded: () -> Unit
) {
    // An image not cached under this source and signature fails through onFailed instead of being
    // downloaded.
    Glide.with(imageView).load(source).apply(options).signature(ObjectKey(signature)).onlyRetrieveFromCache(true)
        .listener(OfflineImageLoadTask(imageView, onLoaded).Listener(onFailed))
        .into(imageView)
}
