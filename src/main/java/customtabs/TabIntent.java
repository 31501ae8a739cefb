/*
 * Wraps a prepared VIEW intent; launchUrl sets the URL as the intent's data, replacing any earlier
 * one, and starts it through ContextHelper.Starter with no options bundle.
 */
package customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import contexts.ContextHelper;

public final class TabIntent {
    public final Intent intent;

    public TabIntent(Intent intent) {
        this.intent = intent;
    }

    public final void launchUrl(Context context, Uri uri) {
        Intent intent = this.intent;
        intent.setData(uri);
        Object obj = ContextHelper.LOCK;
        ContextHelper.Starter.startActivity(context, intent, null);
    }
}
