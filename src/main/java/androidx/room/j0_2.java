package androidx.room;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A pooled query that records its binding arguments and replays them onto a program.
 */
@SuppressWarnings({"WeakerAccess"})
public final class j0_2 implements g1.f_2, g1.e_2 {

  // -----------------------------------------------------------------------------------------
  // --------------------------------------------------- ALLOCATIONS
  // Released queries, keyed by capacity.
  public static final TreeMap<Integer, j0_2> i = new TreeMap<>();

  /**
   * Acquires a query from the pool.
   *
   * @param argCount The number of binding args.
   * @param query    The query.
   * @return The query.
   */
  public static j0_2 n(final int argCount, final String query) {
    synchronized (i) {
      // Find the closest match.
      final Map.Entry<Integer, j0_2> entry = i.ceilingEntry(argCount);

      if (entry != null) {
        // Removed from the pool so two callers never share one instance.
        i.remove(entry.getKey());
        final j0_2 pooled = entry.getValue();
        pooled.a = query;
        // h is the active argument count while g keeps the capacity. Old bindings above h stay but
        // are not replayed.
        pooled.h = argCount;
        return pooled;
      }
    }

    // Built outside the lock with capacity exactly argCount.
    final j0_2 created = new j0_2(argCount);
    created.a = query;
    created.h = argCount;
    return created;
  }

  @Override
  public void e(final g1.e_2 program) {
    // Indices are 1-based and slot 0 is unused. Type 0, never bound, is skipped.
    for (int index = 1; index <= h; index++) {
      switch (f[index]) {
        case 1:
          program.bindNull(index);
          break;

        case 2:
          program.bindLong(index, b[index]);
          break;

        case 3:
          program.bindDouble(index, c[index]);
          break;

        case 4:
          program.bindString(index, d[index]);
          break;

        case 5:
          program.bindBlob(index, e[index]);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Stores this query into the pool to be used in a later query.
   */
  public void w() {
    synchronized (i) {
      // Keyed by capacity g, so a query of the same capacity replaces the one already pooled.
      i.put(g, this);
      // Once the pool holds more than 15 entries, prune it down to 10.
      if (i.size() > 15) {
        // Drops the largest capacities first. With 16 entries, the 6 largest go and the 10
        // smallest stay.
        int toBeRemoved = i.size() - 10;
        final Iterator<Integer> iterator = i.descendingKeySet().iterator();

        while (toBeRemoved-- > 0) {
          iterator.next();
          iterator.remove();
        }
      }
    }
  }


  // -----------------------------------------------------------------------------------------
  // --------------------------------------------------- INSTANCE

  // Binding type per index: 1 null, 2 long, 3 double, 4 string, 5 blob.
  public final int[] f;
  public final long[] b;
  public final double[] c;
  public final String[] d;
  public final byte[][] e;

  public final int g;
  public volatile String a;
  public int h;

  public j0_2(final int g) {
    this.g = g;

    // Arrays are sized g+1 so indices 1..g are valid; a larger index throws.
    final int paramSize = g + 1; // +1 for queryIndex 0
    f = new int[paramSize];
    b = new long[paramSize];
    c = new double[paramSize];
    d = new String[paramSize];
    e = new byte[paramSize][];
  }

  @Override public void bindNull(final int index) {
    f[index] = 1;
  }

  @Override public void bindLong(final int index, final long value) {
    f[index] = 2;
    b[index] = value;
  }

  @Override public void bindDouble(final int index, final double value) {
    f[index] = 3;
    c[index] = value;
  }

  @Override public void bindString(final int index, final String value) {
    f[index] = 4;
    d[index] = value;
  }

  @Override public void bindBlob(final int index, final byte[] value) {
    f[index] = 5;
    e[index] = value;
  }

  @Override
  public String j() {
    return a;
  }

  @Override
  public int a() {
    return h;
  }

  /**
   * Copies arguments from another query.
   *
   * @param other The query to copy the arguments from.
   */
  public void t(final j0_2 other) {
    // +1 for query size
    final int limit = other.h + 1;
    // Copies indices 0..other.h; this.g must be at least other.h or the copy throws.
    System.arraycopy(other.f, 0, f, 0, limit);
    System.arraycopy(other.b, 0, b, 0, limit);
    System.arraycopy(other.d, 0, d, 0, limit);
    System.arraycopy(other.e, 0, e, 0, limit);
    System.arraycopy(other.c, 0, c, 0, limit);
  }

  @Override public void close() {
    // no-op
  }
}
