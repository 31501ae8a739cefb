package location.tasks;

import android.os.RemoteException;

import g8.ListenerHandle;
import h8.Checks;

import java.util.concurrent.atomic.AtomicReference;

import l9.CanceledListener;

/**
 * The cancel role of the community's ArticlesContactCallback, moved out of it: onSuccess is a
 * CancelClickListener and onFailure an AtomicReference holding a ListenerHandle.
 */
public final class CancelCallback implements CanceledListener {
    public final int kind;
    public final Object onSuccess;
    public final Object onFailure;

    public CancelCallback(int kind, Object onSuccess, Object onFailure) {
        this.kind = kind;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onCanceled() {
        ListenerHandle handle = ((ListenerHandle) ((AtomicReference) this.onFailure).get());
        Checks.checkNotNull(handle);
        ListenerHandle.Key key = handle.key;
        // Cancel is only requested when the handle carries a key.
        if (key != null) {
            try {
                ((CancelClickListener) this.onSuccess).cancel(key);
            } catch (RemoteException ignored) {
                // The remote side is gone; nothing is left to cancel.
            }
        }
    }
}
