/*
 * Handles a tap on one attachment-dialog option by reading that row's item and dispatching on its
 * count value, which holds a drawable resource id. The screenshot, camera and attach ids each
 * start a different action. The adapter's listener must be a
 * ChatFragment2.AttachmentDialogCallback, whose fragment performs the actions and whose attachment
 * dialog is dismissed at the end.
 */
package app.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.chat.util.PermissionUtils;
import app.chat.util.StringUtils;
import chat.ui.ChatDismissListener;
import chat.ui.ChatFragment2;

import com.zoho.livechat.android.R;

import java.util.concurrent.ThreadPoolExecutor;

public final class AttachmentClickListener implements View.OnClickListener {

    public final AttachmentDialogAdapter adapter;
    public final AttachmentDialogAdapter.AttachmentViewHolder holder;

    public AttachmentClickListener(AttachmentDialogAdapter adapter, AttachmentDialogAdapter.AttachmentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        AttachmentDialogAdapter.AttachmentDialogListener listener = this.adapter.listener;
        // Read at click time, so the row's current position is used rather than the one it had
        // when bound.
        int adapterPosition = holder.getAdapterPosition();
        ChatFragment2.AttachmentDialogCallback attachmentDialogCallback = (ChatFragment2.AttachmentDialogCallback) listener;
        int i = attachmentDialogCallback.dialogAdapter.items.get(adapterPosition).count;
        ChatFragment2 fragment = attachmentDialogCallback.fragment;
        // Matches the same drawable id that AttachmentDialogAdapter draws as the row's icon, which
        // keeps icon and action paired.
        if (i == R.drawable.salesiq_vector_screenshot) {
            if (app.chat.util.SdkState.screenshotMode) {
                com.zoho.livechat.android.LiveChatRuntime.applicationManager.setScreenshotMode(true);
            } else {
                app.chat.util.SdkState.screenshotMode = true;
                if (fragment.getActivity() != null) {
                    ThreadPoolExecutor executor = StringUtils.executor;
                    String label = com.zoho.livechat.android.LiveChatRuntime.AppSettings.appId;
                    fragment.getActivity().finish();
                }
            }
        } else if (i == R.drawable.salesiq_vector_camera) {
            fragment.openCamera();
        } else if (i == R.drawable.salesiq_vector_attach) {
            // A result of 0 is PERMISSION_GRANTED; any other value takes the request path below.
            int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
            boolean alreadyRequested = false;
            if (permissionState != 0) {
                try {
                    alreadyRequested = PermissionUtils.requestedPermissions.contains("android.permission.READ_EXTERNAL_STORAGE");
                } catch (Exception e) {
                    ThreadPoolExecutor executor = StringUtils.executor;
                    boolean logEnabled = app.chat.util.SdkState.debugLogging;
                }
                // If the permission is already recorded as requested, the explanatory dialog is
                // shown with request code 301; otherwise the system permission prompt is requested
                // directly with the same code 301.
                if (alreadyRequested) {
                    PermissionUtils.showPermissionDialog(fragment.getActivity(), 301, fragment.getActivity().getString(R.string.livechat_permission_file))
                            .setOnDismissListener(new ChatDismissListener(attachmentDialogCallback));
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 301);
                }
            } else {
                // With the permission held, this opens a chooser for any openable file type. The
                // result returns to the fragment under request code 0, and a device with no
                // matching app shows a toast instead.
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.addCategory("android.intent.category.OPENABLE");
                try {
                    fragment.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(fragment.getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs after whichever branch was taken, including ids that match no branch.
        fragment.attachmentDialog.dismiss();
    }

}
