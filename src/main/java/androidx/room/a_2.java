/*
 * apply moves a Cursor forward and reports as a Boolean whether another row was there.
 */
package androidx.room;

import android.database.Cursor;

public final class a_2 implements n.a_2, w7.u_2.a_2, le.b_2 {
    public final int a;

    public a_2(int a) {
        this.a = a;
    }

    @Override
    public final Object apply(Object obj) {
        // moveToNext returns false once the cursor is past its last row, so an empty cursor gives
        // false.
        return Boolean.valueOf(((Cursor) obj).moveToNext());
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
