/*
 * Forwards a click on whatever view it is set on to ImageBindingKt.onItemClick, together with the
 * item, key and component listener fixed at construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.views;

import android.view.View;

import com.zoho.desk.platform.proto.ZPlatformUIProto;
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener;

/**
 * A tap on a platform item's image.
 */
public final class ItemImageClickListener implements View.OnClickListener {

    public final ZPlatformUIProto.ZPItem item;
    public final String key;
    public final ZPlatformComponentListener listener;

    public ItemImageClickListener(ZPlatformUIProto.ZPItem item, String key, ZPlatformComponentListener listener) {
        this.item = item;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // No state changes between clicks, so every click makes the same call and only the clicked
        // view differs.
        ImageBindingKt.onItemClick(item, key, listener, view);
    }
}
