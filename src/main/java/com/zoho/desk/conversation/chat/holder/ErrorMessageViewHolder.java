/*
 * Holds a chat row that shows an error message: it finds the row's error text view once and
 * colours both its text and its leading icon with the theme's error colour.
 */
package com.zoho.desk.conversation.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.conversation.R;
import com.zoho.desk.conversation.util.ZDUIUtil;
import com.zoho.gc.gc_base.ZDThemeUtil;
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum;

public class ErrorMessageViewHolder extends RecyclerView.ViewHolder {

    public final TextView errorMessage;
    public ErrorMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        errorMessage = itemView.findViewById(R.id.error_message);
        // findViewById returns null when the inflated layout has no view with this id, so each
        // styling step is guarded and the holder still builds.
        if(errorMessage != null){
            errorMessage.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDColorEnum.ERROR_COLOR));
        }
        if(errorMessage!=null){
            // Puts the error icon on the left only; the zeros leave top, right and bottom empty,
            // and intrinsic bounds keep the icon at its own size.
            errorMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_error,0,0,0);
        }
        if(errorMessage!=null){
            ZDUIUtil.INSTANCE.setTextViewDrawableColor(errorMessage, ZDThemeUtil.INSTANCE.getColor(ZDColorEnum.ERROR_COLOR));
        }
    }
}
