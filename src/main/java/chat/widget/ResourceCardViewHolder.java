/*
 * Binds a resource card that shows the resource's type label, its title, and the person who
 * created or last changed it, with that person's avatar. bind reads these from the message
 * metadata and attaches an ArticleClickListener to the whole card, which opens the article on tap.
 * loadCreatorIcon tints the avatar background and shows a theme-matched placeholder. When an id is
 * given, it then loads the avatar URL through the image loader and falls back to the placeholder
 * on failure.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;

import java.util.Hashtable;

import chat.listener.ActionHandler;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.ChatMessage2;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;
import androidx.core.content.ContextCompat;

public final class ResourceCardViewHolder extends MessageViewHolder implements View.OnClickListener {
    public final LinearLayout parentLayout;
    public final TextView typeView;
    public final TextView titleView;
    public final ImageView creatorIcon;
    public final TextView creatorName;

    public ResourceCardViewHolder(View view, boolean operator, ActionHandler actionHandler) {
        super(view, operator);
        this.actionListener = actionHandler;
        LinearLayout parent = view.findViewById(R.id.resourceview_parent);
        this.parentLayout = parent;
        // -1 is MATCH_PARENT for the height, combined with the fixed suggestion width.
        parent.setLayoutParams(new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), -1));

        LinearLayout content = view.findViewById(R.id.resourceview_layout);
        int color = ThemeColors.resolveColor(content.getContext(), R.attr.siq_backgroundcolor);
        // Gives the content a background with 12dp rounding in the theme background color.
        Drawable drawable = ThemeColors.roundedDrawable(color, UiUtils.dpToPx(12.0f), 0, -1);
        content.setBackground(drawable);

        TextView typeTv = view.findViewById(R.id.resource_type);
        this.typeView = typeTv;
        typeTv.setTextColor(ThemeColors.resolveColor(typeTv.getContext(), R.attr.colorAccent));
        typeTv.setTypeface(UiUtils.boldTypeface);

        TextView titleTv = view.findViewById(R.id.resource_title);
        this.titleView = titleTv;
        titleTv.setTextColor(ThemeColors.resolveColor(titleTv.getContext(), android.R.attr.textColorPrimary));
        titleTv.setTypeface(UiUtils.boldTypeface);

        this.creatorIcon = view.findViewById(R.id.creator_profile_icon);

        TextView creatorTv = view.findViewById(R.id.creator_name);
        this.creatorName = creatorTv;
        creatorTv.setTextColor(ThemeColors.resolveColor(creatorTv.getContext(), android.R.attr.textColorSecondary));
        creatorTv.setTypeface(UiUtils.regularTypeface);
    }

    @Override
    public final void bind(ChatSession session, ChatMessage message, boolean operator) {
        super.bind(session, message, operator);
        ChatMessage2 meta = message.msgMeta;

        // Nothing is filled in unless both the metadata and a resource type are present.
        if (meta != null) {
            String resourceType = meta.resourceType;
            if (resourceType != null) {
                Hashtable creator = meta.lastModifier;
                // The last modifier wins, and the creator is used only when no last modifier is
                // recorded; the name and id are then both read from that one table.
                if (creator != null || (creator = meta.creator) != null) {
                    String name = StringUtils.safeString(creator.get("name"));
                    this.creatorName.setText(name);
                    String id = StringUtils.safeString(creator.get("id"));
                    loadCreatorIcon(id);
                }

                // Only the article type sets a label here, and the comparison ignores case.
                if (resourceType.equalsIgnoreCase("article")) {
                    this.typeView.setText(this.typeView.getContext().getResources().getString(R.string.livechat_common_article));
                }
                this.titleView.setText(meta.title);
            }
        }
        // Attached even when meta is null, because ArticleClickListener ignores clicks that have
        // no metadata or no id.
        ArticleClickListener listener = new ArticleClickListener(meta);
        this.parentLayout.setOnClickListener(listener);
    }

    public final void loadCreatorIcon(String iconId) {
        ImageView imageView = this.creatorIcon;
        int color = ThemeColors.resolveColor(imageView.getContext(), R.attr.siq_backgroundcolor);
        // SRC_ATOP tints the existing background drawable with the theme background color.
        imageView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // Uses the light placeholder unless the theme name is DARK, compared ignoring case.
        Drawable placeholder = !"DARK".equalsIgnoreCase(ThemeColors.getThemeName(imageView.getContext())) ? ContextCompat.getDrawable(imageView.getContext(), R.drawable.salesiq_operator_default_light) : ContextCompat.getDrawable(imageView.getContext(), R.drawable.salesiq_operator_default_dark);

        // The placeholder is set first, so the icon shows something while the avatar loads or when
        // iconId is null.
        imageView.setImageDrawable(placeholder);

        if (iconId != null) {
            String url = UrlUtil.getAvatarUrl(iconId,false);
            RequestListener listener = new RequestListener<Drawable>() {

                @Override
                public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning true marks the failure as handled, so the placeholder set here
                    // stays instead of the loader's own error handling.
                    creatorIcon.setImageDrawable(placeholder);
                    return true;
                }

                @Override
                public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets the loader put the loaded drawable into the view
                    // itself.
                    return false;
                }


            };
            ImageLoaderKt.loadImageInto(this.creatorIcon, url, null, true, true, listener, placeholder, iconId);

        }
    }

    @Override
    public final void onClick(View view) {
    }
}
