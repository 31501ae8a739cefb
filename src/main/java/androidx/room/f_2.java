/*
 * Callback that implements several interfaces, with an integer selector. a classifies the device's
 * form factor from PackageManager system features. apply either runs an update or delete statement
 * and boxes its affected-row count, or reports whether a cursor holds any rows. Only apply reads
 * the selector.
 */
package androidx.room;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import com.google.android.material.tabs.TabLayout;
import com.zoho.desk.conversation.chat.holder.CardPagerHolder;
import com.zoho.gc.gc_base.ZohoNetworkProvider;

import l9.Task;

import okhttp3.logging.HttpLoggingInterceptor;

public final class f_2 implements n.a_2, w7.u_2.a_2, rb.f_2.a_2, l9.b_2,
        com.google.android.material.tabs.e_2.b_2, HttpLoggingInterceptor.a_2 {
    public final int a;

    public f_2(int a) {
        this.a = a;
    }

    @Override
    public final String a(Context context) {
        String str;
        PackageManager packageManager = context.getPackageManager();
        int i = Build.VERSION.SDK_INT;
        // The checks run in order and the first match wins, so a device reporting both television
        // and watch features is classified as tv.
        if (packageManager.hasSystemFeature("android.hardware.type.television")) {
            str = "tv";
        } else if (packageManager.hasSystemFeature("android.hardware.type.watch")) {
            str = "watch";
        } else if (packageManager.hasSystemFeature("android.hardware.type.automotive")) {
            str = "auto";
        } else {
            // The embedded feature is checked only from API 26 up. Below that, or when no feature
            // matches, the result is an empty string; a plain phone, for example, gives "".
            str = (i < 26 || !packageManager.hasSystemFeature("android.hardware.type.embedded")) ? "" : "embedded";
        }
        return str;
    }

    @Override
    public final void b(String str) {
        ((ZohoNetworkProvider.Companion) null).a(str);
    }

    @Override
    public final void c(TabLayout.g_2 tab, int position) {
        int defaultIndex = CardPagerHolder.DEFAULT_INDEX;
    }

    @Override
    public final Object then(Task task) {
        Object sharedValue = pb.l_2.c;
        return 403;
    }

    @Override
    public final Object apply(Object obj) {
        switch (a) {
            case 0:
                return Integer.valueOf(((g1.g_2) obj).executeUpdateDelete());
            default: {
                Cursor cursor = (Cursor) obj;
                n7.c_2 storeConstant = w7.u_2.f;
                // Based on the total row count, so the cursor position does not matter: 0 rows
                // gives false and 1 or more gives true.
                return Boolean.valueOf(cursor.getCount() > 0);
            }
        }
    }
}
