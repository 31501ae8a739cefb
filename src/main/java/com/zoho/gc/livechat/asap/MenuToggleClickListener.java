package com.zoho.gc.livechat.asap;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.zoho.gc.livechat.R;

/**
 * Swaps the icon and flips the group's visibility on each click. With a null group, only the icon
 * changes, and it is always set to the close icon.
 */
public final class MenuToggleClickListener implements View.OnClickListener {
    public final ImageView icon;
    public final Group toggleGroup;

    public MenuToggleClickListener(ImageView imageView, Group group) {
        this.icon = imageView;
        this.toggleGroup = group;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Group group = this.toggleGroup;
        // a shown group is about to be hidden, so the icon goes back to the menu icon
        int iconRes = (group != null && group.isShown()) ? R.drawable.zd_menu : R.drawable.zd_close;
        this.icon.setImageResource(iconRes);
        if (group != null) {
            // isShown also checks ancestors, so a group under a hidden parent counts as hidden and
            // is made visible.
            group.setVisibility(group.isShown() ? View.GONE : View.VISIBLE);
        }
    }
}
