/*
 * Continuation for the suspending withTransaction function. It keeps a RoomDatabase, the last
 * resumed result and a state integer between suspensions.
 */
package androidx.room;

@cf.e_2(c = "androidx.room.RoomDatabaseKt", f = "RoomDatabase.kt", l = {50, 51}, m = "withTransaction")
public final class g0_2<R> extends cf.c_2 {
    public RoomDatabase j;
    public hf.l_2 k;
    public Object l;
    public int m;

    public g0_2(bf.d_2<? super g0_2> completion) {
        super((bf.d_2) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.l = result;
        this.m |= Integer.MIN_VALUE;
        return f0_2.b(null, null, this);
    }
}
