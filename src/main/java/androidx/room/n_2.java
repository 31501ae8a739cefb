package androidx.room;

/**
 * An extension of {@link q0_2} that binds an entity to its statement and runs it.
 */
public abstract class n_2 extends q0_2 {
    /**
     * Creates an adapter based on the given database.
     * @param database The database to write to.
     */
    public n_2(RoomDatabase database) {
        super(database);
    }

    /**
     * Bind entity items to fields in the statement.
     * @param statement The compiled SQL Statement to bind entity.
     * @param entity The entity to be bound.
     */
    public abstract void d(g1.g_2 statement, Object entity);

    /**
     * Inserts the given entity in the database.
     *
     * @param entity The entity to insert.
     */
    public final void h(Object entity) {
        // The statement is released in finally even if binding or the insert throws.
        g1.g_2 stmt = a();
        try {
            d(stmt, entity);
            stmt.executeInsert();
        } finally {
            c(stmt);
        }
    }

    /**
     * Inserts the given entities in the database.
     *
     * @param entities The entities to insert.
     */
    @SuppressWarnings("unchecked")
    public final void g(Iterable entities) {
        g1.g_2 stmt = a();
        try {
            // One statement is reused for every entity. Rows inserted before a failing entity are
            // not undone here. An empty iterable only acquires and releases it.
            for (Object entity : entities) {
                d(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            c(stmt);
        }
    }

    /**
     * Runs the statement as an update or delete for each of the given entities.
     *
     * @param entities The entities to handle.
     */
    public final void f(Iterable entities) {
        g1.g_2 stmt = a();
        try {
            // Affected-row counts are discarded here; use e for a single count.
            for (Object entity : entities) {
                d(stmt, entity);
                stmt.executeUpdateDelete();
            }
        } finally {
            c(stmt);
        }
    }

    /**
     * Runs the statement as an update or delete for the given entity.
     *
     * @param entity The entity to handle.
     * @return The number of rows affected.
     */
    public final int e(Object entity) {
        g1.g_2 stmt = a();
        try {
            d(stmt, entity);
            return stmt.executeUpdateDelete();
        } finally {
            c(stmt);
        }
    }
}
