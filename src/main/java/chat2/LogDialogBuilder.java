/*
 * Builds a padded layout holding a scrolling small-text view for the logs, and an AlertDialog with
 * a title and Send and Cancel buttons that both report to the one listener; setLogs fills the
 * text.
 */
package chat2;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import chat.sync.UiUtils;
import com.zoho.livechat.android.R;
import java.util.ArrayList;

/**
 * The dialog that asks the visitor before the app's logs go to the operator: the logs to read,
 * Send and Cancel. The listener gets the button (positive sends).
 */
public final class LogDialogBuilder {
    public final RelativeLayout contentView;
    public final TextView logsView;
    public final AlertDialog dialog;

    public LogDialogBuilder(Activity activity, DialogInterface.OnClickListener listener) {
        contentView = new RelativeLayout(activity);
        // 16dp converted to pixels for the current screen density.
        int pad = UiUtils.dpToPx(16);
        contentView.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(activity);
        logsView = new TextView(activity);
        logsView.setTextSize(11);
        scroll.addView(logsView);
        contentView.addView(scroll);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mobilisten_operator_has_requested_for_app_log)
                .setPositiveButton(R.string.siq_send_logs, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }

    public void setLogs(ArrayList<String> logs) {
        StringBuilder text = new StringBuilder();
        // Chunks are joined with no separator, so ["a\n", "b"] shows as two lines only because the
        // first chunk carries its newline; an empty list clears the text.
        for (String chunk : logs) text.append(chunk);
        logsView.setText(text);
    }
}
