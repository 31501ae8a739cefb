/*
 * apply picks one of three conversions by the selector a: the attached-database list of a g1.c_2,
 * a single long from a cursor's first row, or the blobs from column 0 of every row joined into one
 * array.
 */
package androidx.room;

import android.database.Cursor;

import java.util.ArrayList;

public final class b_2 implements n.a_2, w7.u_2.a_2, be.g_2.f_2 {
    public final int a;

    public b_2(int a) {
        this.a = a;
    }

    @Override
    public final Object apply(Object obj) {
        switch (a) {
            case 0:
                return ((g1.c_2) obj).getAttachedDbs();
            case 1: {
                Cursor cursor = (Cursor) obj;
                n7.c_2 storeConstant = w7.u_2.f;
                // Gives 0 when there is no row, so an empty result yields 0L and no error.
                return Long.valueOf(cursor.moveToNext() ? cursor.getLong(0) : 0L);
            }
            default: {
                Cursor cursor = (Cursor) obj;
                n7.c_2 storeConstant = w7.u_2.f;
                // Joins the blob of every row into one array.
                ArrayList<byte[]> chunks = new ArrayList<>();
                int totalLength = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    totalLength += blob.length;
                }
                // The first pass gathers the chunks and totals their length, so the result is
                // allocated once; rows of 3 and 5 bytes give an 8-byte array with the second chunk
                // at offset 3.
                byte[] result = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = chunks.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
        }
    }
}
