/*
 * Glide request listener that shows the loaded avatar, or the stored fallback drawable when
 * loading fails, in the holder's avatar view.
 */
package chat.widget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public final class ImageLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {
    public final ConversationViewHolder holder;
    public final String tag;
    public final Drawable drawable;

    public ImageLoadListener(ConversationViewHolder holder, String tag, Drawable drawable) {
        this.holder = holder;
        this.tag = tag;
        this.drawable = drawable;
    }

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        // Identity comparison: only a request whose model is the very tag object given here may
        // change the avatar. Events for any other model leave it untouched.
        if (model == this.tag) {
            this.holder.avatar.setImageDrawable(this.drawable);
        }

        // Returning true marks the event as handled, so Glide does not set anything on the target
        // itself and the avatar changes only through this listener.
        return true;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (model == this.tag) {
            this.holder.avatar.setImageDrawable(resource);
        }

        return true;
    }
}
