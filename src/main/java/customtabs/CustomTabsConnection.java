/*
 * When the Custom Tabs service binds, wraps the binder as a client, stores it on the helper and
 * opens the helper's URL for its activity. The launch intent carries the session binder, an
 * optional session id, title visibility, the instant-app flag and an opaque toolbar color. If no
 * activity can handle it, the URL opens in WebViewActivity instead. It then warms up the browser
 * and hints the URL it expects to load next.
 */
package customtabs;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zoho.accounts.clientframework.ChromeTabActivity;
import com.zoho.accounts.clientframework.ChromeTabActivity$a;
import com.zoho.accounts.clientframework.WebViewActivity;
import aidl.TabsCallback;
import aidl.TabsService;
import auth.oauth.AuthManager;
import bundles.BundleHelper;

/**
 * Context must be set before the service connects, and the concrete instance must be a b_2, since
 * onServiceConnected casts this to it.
 */
public abstract class CustomTabsConnection implements ServiceConnection {
    public Context context;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A missing context is a setup-order error, so binding fails loudly instead of continuing
        // half-wired.
        if (this.context == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an applicationcontext has been provided.");
        }
        int transactionCode = TabsService.Stub.TRANSACTION_CODE;
        TabsService tabsService;
        if (service == null) {
            tabsService = null;
        } else {
            // In the same process the binder returns its local object and calls stay direct;
            // otherwise a Proxy sends each call over IPC.
            IInterface localInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            tabsService = localInterface != null && localInterface instanceof TabsService ? (TabsService) localInterface : new TabsService.Stub.Proxy(service);
        }
        TabsClient client = new ConnectedTabsClient(tabsService, name);
        com.zoho.accounts.clientframework.a_2 clientHelper = ((com.zoho.accounts.clientframework.b_2) this).b;
        clientHelper.e = client;
        ChromeTabActivity activity = ((ChromeTabActivity$a) clientHelper.f).this$0;
        AuthManager.chromeTabActivity = activity;
        com.zoho.accounts.clientframework.a_2 activityHelper = activity.d;
        String str = activityHelper.b;
        Context context = activityHelper.a;
        try {
            ChatController packageManager = activityHelper.a();
            Intent intent = new Intent("android.intent.action.VIEW");
            ColorParams colorParams = new ColorParams();
            if (packageManager != null) {
                intent.setPackage(packageManager.componentName.getPackageName());
                TabsCallback.Stub callback = (TabsCallback.Stub) packageManager.callback;
                Bundle bundle = new Bundle();
                BundleHelper.putBinder(bundle, "android.support.customtabs.extra.SESSION", callback);
                PendingIntent pendingIntent = packageManager.sessionId;
                if (pendingIntent != null) {
                    bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", pendingIntent);
                }
                intent.putExtras(bundle);
            }
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            // Setting the top byte to FF makes the color fully opaque, e.g. 0x3366CC becomes
            // 0xFF3366CC.
            colorParams.toolbarColor = activityHelper.g | 0xFF000000;
            // Custom Tabs treats an intent as a custom-tab request when the SESSION extra is
            // present, so a null binder is still put when no session was found.
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                Bundle bundle = new Bundle();
                BundleHelper.putBinder(bundle, "android.support.customtabs.extra.SESSION", null);
                intent.putExtras(bundle);
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            Integer num = colorParams.toolbarColor;
            Bundle bundle2 = new Bundle();
            if (num != null) {
                bundle2.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", num);
            }
            intent.putExtras(bundle2);
            TabIntent tabIntent = new TabIntent(intent);
            // setFlags replaces all flags set so far with CLEAR_TOP alone.
            tabIntent.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tabIntent.launchUrl(context, Uri.parse(str));
        } catch (ActivityNotFoundException unused) {
            Context applicationContext = context.getApplicationContext();
            Intent intent2 = new Intent(applicationContext, WebViewActivity.class);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
            // activity from an application context.
            intent2.addFlags(268435456);
            intent2.putExtra("com.zoho.accounts.url", str);
            applicationContext.startActivity(intent2);
        }
        activity.e = true;
        // Warmup is only a hint, so a failing service is ignored and the launched tab stays open.
        try {
            client.service.warmup();
        } catch (RemoteException unused2) {
        }
        // Prefetch hint for clientHelper's URL with the session callback and id; skipped when a()
        // returns null, and a RemoteException is swallowed as with warmup.
        ChatController packageManager2 = clientHelper.a();
        if (packageManager2 != null) {
            Uri parse = Uri.parse(clientHelper.b);
            Bundle bundle3 = new Bundle();
            PendingIntent pendingIntent2 = packageManager2.sessionId;
            if (pendingIntent2 != null) {
                bundle3.putParcelable("android.support.customtabs.extra.SESSION_ID", pendingIntent2);
            }
            try {
                packageManager2.service.mayLaunchUrl(packageManager2.callback, parse, bundle3);
            } catch (RemoteException unused3) {
            }
        }
    }
}
