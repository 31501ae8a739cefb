/*
 * Dialog listener that opens the system details settings screen for this app, started for a result
 * with the given request code, and then dismisses the dialog.
 */
package app.chat.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;


public final class SettingsClickListener implements DialogInterface.OnClickListener {
	
	public final Activity activity;
	public final int requestCode;
	
	public SettingsClickListener(final androidx.fragment.app.FragmentActivity activity, final int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI selects this app's own entry, such as package:com.example.app.
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
		dialog.dismiss();
	}
	
}
