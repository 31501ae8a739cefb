/*
 * Holds the single text view of an informational chat row, looked up by id and given the shared
 * UiUtils typeface once at construction.
 */
package chat.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

import chat.sync.UiUtils;

public final class InfoMessageHolder extends RecyclerView.ViewHolder {

    public final TextView messageView;

    public InfoMessageHolder(View view) {
        super(view);
        messageView = view.findViewById(R.id.siq_info_msg);
        messageView.setTypeface(UiUtils.typeface);
    }

}
