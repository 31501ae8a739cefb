/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package app.chat.util;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
	
}
