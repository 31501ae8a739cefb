/*
 * Glide listener for a message sender's avatar. On failure it shows the fallback drawable; on
 * success it shows the loaded image only when the model is the same String object as the stored
 * tag. Both callbacks return true, so Glide never sets the target itself.
 */
package chat.widget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class DrawableLoadListener implements RequestListener<Drawable> {

    public final Drawable drawable;
    public final String tag;

    public final MessageViewHolder holder;

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        this.holder.senderAvatar.setImageDrawable(this.drawable);
        // Returning true tells Glide the failure is handled here.
        return true;
    }

    /**
     * Uses reference equality, so a different String with equal content is ignored and the view
     * keeps its image.
     */
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Only apply the result if it still belongs to the requested tag
        if (model == this.tag) {
            this.holder.senderAvatar.setImageDrawable(resource);
        }
        return true;
    }


    public DrawableLoadListener(MessageViewHolder messageViewHolder, Drawable drawable, String str) {
        this.holder = messageViewHolder;
        this.drawable = drawable;
        this.tag = str;
    }
}
