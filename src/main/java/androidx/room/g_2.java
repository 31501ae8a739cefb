/*
 * Callback with an integer selector. a maps the app's installer package name through a helper.
 * apply runs an insert and boxes the new row id, lists the transport contexts that have events, or
 * encodes a message into bytes.
 */
package androidx.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.FirebaseCommonRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class g_2 implements n.a_2, w7.u_2.a_2, rb.f_2.a_2, n7.f_2 {
    public final int a;

    public g_2(int a) {
        this.a = a;
    }

    @Override
    public final String a(Context context) {
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null installer name gives an empty string, and the helper is not called.
        return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
    }

    @Override
    public final Object apply(Object obj) {
        switch (a) {
            case 0:
                return Long.valueOf(((g1.g_2) obj).executeInsert());
            case 1: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                n7.c_2 storeConstant = w7.u_2.f;
                // The join keeps only contexts that at least one event refers to, and distinct
                // stops a context from repeating when several events share it. e_2(1) builds one
                // object per returned row.
                return (List) w7.u_2.H(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new e_2(1));
            }
            default: {
                qb.a_2 message = (qb.a_2) obj;
                eb.e_2 encoder = pb.w_2.a;
                // An in-memory stream grows as the encoder writes, so the encoded size does not
                // need to be known beforehand.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    encoder.a(message, stream);
                } catch (IOException ignored) {
                    // Writing to an in-memory stream does not fail.
                }
                return stream.toByteArray();
            }
        }
    }
}
