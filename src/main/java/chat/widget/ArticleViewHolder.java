/*
 * Holds the views of one article list row and styles them once, when the row is created. The
 * parent gets a ripple background, and the name, view-count and like-count texts get the regular
 * typeface. The like icon is tinted with the theme's like-icon color. Binding data is left to code
 * that reads these public fields; ArticleOpenListener, for example, reads the listener.
 */
package chat.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.chat.util.RippleBackground;
import chat.listener.ArticleListener;
import chat.sync.UiUtils;

public final class ArticleViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null; ArticleOpenListener then does nothing on a click.
     */
    public final ArticleListener listener;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView viewsView;
    public final TextView likesView;
    public final View separator;
    public final ImageView likeIcon;

    public ArticleViewHolder(View itemView, ArticleListener listener) {
        super(itemView);
        this.listener = listener;
        RelativeLayout parent = itemView.findViewById(R.id.siq_article_parent);
        RippleBackground.setRippleBackground(R.attr.siq_articles_listitem_backgroundcolor, parent);

        iconView = itemView.findViewById(R.id.siq_article_icon);

        nameView = itemView.findViewById(R.id.siq_article_name);
        nameView.setTypeface(UiUtils.regularTypeface);

        viewsView = itemView.findViewById(R.id.siq_article_views);
        viewsView.setTypeface(UiUtils.regularTypeface);

        likesView = itemView.findViewById(R.id.siq_article_likes);
        likesView.setTypeface(UiUtils.regularTypeface);

        separator = itemView.findViewById(R.id.siq_article_separatorview);

        likeIcon = itemView.findViewById(R.id.siq_articles_likes_icon);
        // The tint is resolved from a theme attribute of the parent's context, so the icon follows
        // the active theme.
        likeIcon.setImageDrawable(StringUtils.getTintedDrawable(likeIcon.getContext(), R.drawable.salesiq_vector_like_flat, ThemeColors.resolveColor(parent.getContext(), R.attr.siq_article_item_like_icon_color)));
    }
}
