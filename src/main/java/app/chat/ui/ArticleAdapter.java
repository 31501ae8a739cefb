/*
 * Binds a list of articles into RecyclerView rows. onCreateViewHolder inflates the article row
 * layout and hands the shared listener to each ArticleViewHolder. onBindViewHolder fills in the
 * icon, title, view count and like count for one position. The caller assigns the public items
 * list; until then getItemCount reports 0, so no bind reads the null list. Each bind also attaches
 * a fresh ArticleOpenListener that carries the bound article.
 */
package app.chat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.Article;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.listener.ArticleListener;
import chat.widget.ArticleOpenListener;
import chat.widget.ArticleViewHolder;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class ArticleAdapter extends RecyclerView.Adapter {

    /**
     * Assigned from outside the adapter and null until then, which getItemCount treats as an empty
     * list.
     */
    public ArrayList<Article> items;
    public final ArticleListener listener;

    public ArticleAdapter(ArticleListener listener) {
        this.items = null;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_article, parent, false);

        return new ArticleViewHolder(view, listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

        Article article = items.get(position);

        ImageView imageView = viewHolder.iconView;

        // A theme name equal to DARK in any letter case selects the dark icon variant; any other
        // name selects the light one.
        boolean isDark = "DARK".equalsIgnoreCase(ThemeColors.getThemeName(imageView.getContext()));

        Resources resources = imageView.getContext().getResources();

        int salesiq_vector_article = isDark ?
                R.drawable.salesiq_vector_article_dark : R.drawable.salesiq_vector_article;

        Drawable drawable = resources.getDrawable(salesiq_vector_article);
        imageView.setImageDrawable(drawable);

        String name = StringUtils.toDisplayText(article.title);

        viewHolder.nameView.setText(name);

        TextView viewsView = viewHolder.viewsView;

        Context context = viewsView.getContext();

        int views = article.viewed;
        // Only counts above 1 use the plural string, so both 0 and 1 are formatted with the
        // singular one.
        viewsView.setText(views > 1 ?
                String.format(context.getString(R.string.articles_views_many), views)
                : String.format(context.getString(R.string.articles_views_one), views));

        ImageView likeIcon = viewHolder.likeIcon;
        View separator = viewHolder.separator;
        TextView likesView = viewHolder.likesView;

        // All three like views are set in both branches because a recycled holder may still show
        // the previous article's state.
        if (article.liked > 0) {
            separator.setVisibility(View.VISIBLE);
            likesView.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.VISIBLE);

            likesView.setText(String.valueOf(article.liked));
        } else {
            separator.setVisibility(View.GONE);
            likesView.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new ArticleOpenListener(viewHolder, article));
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

}
