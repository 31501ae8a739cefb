package app.chat.util;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import com.zoho.livechat.android.R;
import java.util.ArrayList;

/** Permissions the SDK asked for once; asking again goes through the app's settings. */
public final class PermissionUtils {

    public static final ArrayList<String> requestedPermissions = new ArrayList<>();

    /** Explains the message and offers the app's settings page, whose result comes as requestCode. */
    public static AlertDialog showPermissionDialog(Activity activity, int requestCode, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.mobilisten_common_okay, new SettingsClickListener((androidx.fragment.app.FragmentActivity) activity, requestCode))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                .create();
        dialog.show();
        return dialog;
    }
}
