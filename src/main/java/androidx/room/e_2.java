/*
 * Callback that picks its role by method and selector. a reports the application's minSdkVersion
 * as text. apply returns either a g1.c_2's path or a list built from cursor rows, one built object
 * per row.
 */
package androidx.room;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Base64;

import java.util.ArrayList;

public final class e_2 implements n.a_2, w7.u_2.a_2, rb.f_2.a_2, le.b_2 {
    public final int a;

    public e_2(int a) {
        this.a = a;
    }

    @Override
    public final String a(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // With no ApplicationInfo the result is an empty string, not an exception.
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    @Override
    public final Object apply(Object obj) {
        switch (a) {
            case 0:
                return ((g1.c_2) obj).getPath();
            default: {
                Cursor cursor = (Cursor) obj;
                n7.c_2 storeConstant = w7.u_2.f;
                ArrayList<Object> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Reads columns 1 to 3, which in the transport_contexts query that g_2 pairs
                    // with e_2(1) are backend_name, priority and extras.
                    q7.k_2.a_2 builder = q7.t_2.a();
                    builder.b(cursor.getString(1));
                    builder.c(z7.a_2.b(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    // A null extras value stays null; any other value is Base64-decoded with flag
                    // 0, the default.
                    builder.b = string == null ? null : Base64.decode(string, 0);
                    list.add(builder.a());
                }
                return list;
            }
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (a) {
            case 3: {
                Throwable error = (Throwable) obj;
                return;
            }
            default: {
                Throwable error = (Throwable) obj;
                return;
            }
        }
    }
}
