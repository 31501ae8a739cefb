/*
 * Styles a column row button once, when the holder is built: accent text and ripple, a rounded
 * outlined border and a tertiary background, all taken from the theme.
 */
package com.zoho.desk.conversation.chat.holder.columnholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.zoho.desk.conversation.R;
import com.zoho.desk.conversation.util.ZDUIUtil;
import com.zoho.gc.gc_base.ZDThemeUtil;
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum;

public final class ButtonViewHolder2 extends RecyclerView.ViewHolder {

    public static final int DEFAULT_VALUE = 0;

    public final MaterialButton button;

    public ButtonViewHolder2(@NonNull View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.button);
        // The ripple uses the accent colour at 0.1 alpha, so a press shows a faint accent wash
        // rather than a solid fill.
        button.setRippleColor(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColorWithAlpha(ZDColorEnum.COLOR_ACCENT, .1f)));
        button.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDColorEnum.COLOR_ACCENT));

        // Corner radius and stroke width are in pixels, so 75 and 3 do not scale with screen
        // density.
        button.setCornerRadius(75);
        button.setStrokeColor(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDColorEnum.FORM_FIELD_BORDER)));
        button.setStrokeWidth(3);

        button.setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDColorEnum.TERTIARY_BACKGROUND));
    }
}
