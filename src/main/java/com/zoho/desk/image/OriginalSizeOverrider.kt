/*
 * Extension lambda that asks Glide to load the image at its original size.
 */
package com.zoho.desk.image

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target

internal val OriginalSizeOverrider: RequestBuilder<*>.() -> RequestBuilder<*> = { override(Target.SIZE_ORIGINAL) }
