/*
 * Placeholder types. i_2 returns null from a and throws from its constructor and from every other
 * method. The nested a_2 is a statement whose operations all throw UnsupportedOperationException.
 */
package androidx.room;

/** Unsupported implementations of support library classes. */
public final class i_2 implements g1.d_2, m_2 {

  public i_2() {
    // throw null raises a NullPointerException, so no construction ever completes normally.
    throw null;
  }

  @Override
  public final g1.d_2 a() {
    return null;
  }

  @Override
  public final String getDatabaseName() {
    throw null;
  }

  @Override
  public final void setWriteAheadLoggingEnabled(boolean enabled) {
    throw null;
  }

  @Override
  public final g1.c_2 getWritableDatabase() {
    throw null;
  }

  @Override
  public final void close() {
    throw null;
  }

  /**
   * Executing, querying and closing all fail the same way, so nothing that runs through this
   * statement can take effect.
   */
  public static final class a_2 implements g1.g_2 {
    @Override
    public void execute() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int executeUpdateDelete() {
      throw new UnsupportedOperationException();
    }

    @Override
    public long executeInsert() {
      throw new UnsupportedOperationException();
    }

    @Override
    public long simpleQueryForLong() {
      throw new UnsupportedOperationException();
    }

    @Override
    public String simpleQueryForString() {
      throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
      throw new UnsupportedOperationException();
    }
  }
}
