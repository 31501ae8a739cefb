/*
 * Binds a list of article categories into RecyclerView rows, following the same steps as the
 * article list. Each holder is inflated once with the shared CategoryListener. Each bind sets the
 * theme-dependent icon, the category name and its count, then attaches a CategoryOpenListener for
 * that category. The items list is assigned by the caller and counts as empty while null.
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

import app.chat.ArticleCategory;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.listener.CategoryListener;
import chat.widget.CategoryOpenListener;
import chat.widget.CategoryViewHolder;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class ArticleDeptAdapter extends RecyclerView.Adapter {

    public final CategoryListener listener;
    public ArrayList<ArticleCategory> items;

    public ArticleDeptAdapter(CategoryListener listener) {
        this.items = null;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_article_dept, parent, false);

        return new CategoryViewHolder(view, listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;

        // RecyclerView only asks for positions below getItemCount, so this lookup stays inside the
        // list.
        ArticleCategory article = items.get(position);

        ImageView imageView = viewHolder.iconView;

        boolean isDark = "DARK".equalsIgnoreCase(ThemeColors.getThemeName(imageView.getContext()));

        Resources resources = imageView.getContext().getResources();

        int salesiq_vector_article = isDark ?
                R.drawable.salesiq_vector_article_dark : R.drawable.salesiq_vector_article;

        Drawable drawable = resources.getDrawable(salesiq_vector_article);
        imageView.setImageDrawable(drawable);

        String name = StringUtils.toDisplayText(article.categoryName);

        viewHolder.nameView.setText(name);

        TextView discussionsView = viewHolder.countView;

        Context context = discussionsView.getContext();

        int discussions = article.count;
        // A count of 2 or more uses the plural string, while 0 and 1 use the singular one; for
        // example, a count of 1 formats the singular string with 1.
        discussionsView.setText(discussions > 1 ?
                String.format(context.getString(R.string.articles_counts_many), discussions)
                : String.format(context.getString(R.string.articles_counts_one), discussions));

        // Replaced on every bind so that a recycled row opens the category it now shows.
        viewHolder.itemView.setOnClickListener(new CategoryOpenListener(viewHolder, article));
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

}
