/*
 * Dismiss listener that does nothing when the dialog closes.
 */
package chat.ui;

import android.content.DialogInterface;

public final class NoopDismissListener implements DialogInterface.OnDismissListener{
    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
