/*
 * Bridges the Google sign-out task to a LogoutListener: on completion it reports logout success
 * without checking task.isSuccessful(), so any completed sign-out counts as success; a null
 * listener is ignored.
 */
package auth.oauth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignOutCallback implements OnCompleteListener<Void> {
    public final AuthManager.LogoutListener listener;

    public SignOutCallback(AuthManager.LogoutListener listener) {
        this.listener=listener;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        final AuthManager.LogoutListener callback = listener;
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }
}
