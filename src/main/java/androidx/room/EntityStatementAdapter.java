package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * An extension of {@link SharedSQLiteStatement} that binds an entity to its statement and runs it.
 */
public abstract class EntityStatementAdapter extends SharedSQLiteStatement {
    /**
     * Creates an adapter based on the given database.
     * @param database The database to write to.
     */
    public EntityStatementAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Bind entity items to fields in the statement.
     * @param statement The compiled SQL Statement to bind entity.
     * @param entity The entity to be bound.
     */
    public abstract void bind(SupportSQLiteStatement statement, Object entity);

    /** The statement's SQL. */
    public abstract String query();

    @Override
    protected String createQuery() {
        return query();
    }

    /**
     * Inserts the given entity in the database.
     *
     * @param entity The entity to insert.
     */
    public final void insert(Object entity) {
        // The statement is released in finally even if binding or the insert throws.
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

    /**
     * Inserts the given entities in the database.
     *
     * @param entities The entities to insert.
     */
    @SuppressWarnings("unchecked")
    public final void insertAll(Iterable entities) {
        SupportSQLiteStatement stmt = acquire();
        try {
            // One statement is reused for every entity. Rows inserted before a failing entity are
            // not undone here. An empty iterable only acquires and releases it.
            for (Object entity : entities) {
                bind(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            release(stmt);
        }
    }

    /**
     * Runs the statement as an update or delete for each of the given entities.
     *
     * @param entities The entities to handle.
     */
    public final void handleAll(Iterable entities) {
        SupportSQLiteStatement stmt = acquire();
        try {
            // Affected-row counts are discarded here; use handle for a single count.
            for (Object entity : entities) {
                bind(stmt, entity);
                stmt.executeUpdateDelete();
            }
        } finally {
            release(stmt);
        }
    }

    /**
     * Runs the statement as an update or delete for the given entity.
     *
     * @param entity The entity to handle.
     * @return The number of rows affected.
     */
    public final int handle(Object entity) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            return stmt.executeUpdateDelete();
        } finally {
            release(stmt);
        }
    }
}
