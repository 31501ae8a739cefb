/*
 * a and b are read according to the method called: apply runs them on a g1.c_2 as SQL text and
 * bind arguments, while b casts them to an owner and a transport context.
 */
package androidx.room;

public final class d_2 implements n.a_2, x7.b_2.a_2 {
    public final Object a;
    public final Object b;

    public d_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final Object apply(Object obj) {
        String sql = (String) a;
        Object[] args = (Object[]) b;
        ((g1.c_2) obj).execSQL(sql, args);
        return null;
    }

    @Override
    public final Object b() {
        v7.j_2 owner = (v7.j_2) a;
        q7.t_2 transportContext = (q7.t_2) b;
        return owner.c.X(transportContext);
    }
}
