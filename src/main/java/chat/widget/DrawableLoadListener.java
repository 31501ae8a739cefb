package chat.widget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.p_2;
import com.bumptech.glide.request.g_2;
import com.bumptech.glide.request.target.j_2;

public final class DrawableLoadListener implements g_2<Drawable> {

    public final Drawable drawable;
    public final String tag;

    public final MessageViewHolder holder;

    @Override // com.bumptech.glide.request.g_2
    public final boolean b(p_2 p_2Var, Object obj, j_2<Drawable> j_2Var, boolean z10) {
        this.holder.senderAvatar.setImageDrawable(this.drawable);
        return true;
    }

    @Override // com.bumptech.glide.request.g_2
    public final boolean c(Object obj, Object obj2, j_2 j_2Var, DataSource dataSource) {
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
