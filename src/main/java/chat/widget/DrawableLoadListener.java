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
    public final boolean onLoadFailed(GlideException p_2Var, Object obj, Target<Drawable> j_2Var, boolean z10) {
        this.holder.senderAvatar.setImageDrawable(this.drawable);
        return true;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object obj2, Target<Drawable> j_2Var, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;
        // Only apply the result if it still belongs to the requested tag
        if (obj2 == this.tag) {
            this.holder.senderAvatar.setImageDrawable(drawable);
        }
        return true;
    }


    public DrawableLoadListener(MessageViewHolder messageViewHolder, Drawable drawable, String str) {
        this.holder = messageViewHolder;
        this.drawable = drawable;
        this.tag = str;
    }
}
