/*
 * Binder callback for a Custom Tabs session that keeps the listener passed in and a Handler bound
 * to the main thread's Looper.
 */
package customtabs;

import android.os.Handler;
import android.os.Looper;

import aidl.TabsCallback;
import com.zoho.accounts.clientframework.a_2$a;

public final class CustomTabSession extends TabsCallback.Stub {
    public final com.facebook.react.views.view.e_2 callback;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CustomTabSession(a_2$a listener) {
        callback = listener;
    }
}
