/*
 * Pages a Room query by row position, using LIMIT and OFFSET with integer keys that are absolute
 * offsets. The first load counts the query's rows inside a transaction and caches that count in
 * itemCount. Later loads read one page against the cached count. A table observer is registered
 * with the database's invalidation tracker on the first load, and it invalidates the source when a
 * watched table changes. Subclasses implement convertRows to turn cursor rows into items.
 */
package app.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.j0_2
import androidx.room.withTransaction
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@Suppress("RedundantVisibilityModifier")
public abstract class LimitOffsetPagingSource<Value : Any>(
  private val query: j0_2,
  private val database: RoomDatabase,
  vararg tables: String
) : PagingSource<Int, Value>() {
  /**
   * A value of -1 means the rows have not been counted yet, so the next load runs the full
   * counting path. Any value of 0 or more is the cached total.
   */
  private val itemCount: AtomicInteger = AtomicInteger(-1)

  /**
   * Built from the constructor's tables, so only changes to those tables reach onInvalidated.
   */
  private val invalidationObserver: InvalidationTracker.Observer = TableObserver(tables)

  /**
   * Flipped once by compareAndSet in load, so the observer is registered at most once per source
   * instance.
   */
  private val registered = AtomicBoolean(false)

  /**
   * Keys are absolute row offsets, so the pager can jump to any position without walking through
   * the pages in between.
   */
  public override fun jumpingSupported(): Boolean = true

  /**
   * An inner class so that onInvalidated can call the enclosing source's invalidate().
   */
  public inner class TableObserver(tables: Array<out String>) : InvalidationTracker.Observer(tables) {
    public override fun onInvalidated(tables: Set<String>) {
      invalidate()
    }
  }

  /**
   * Converts the rows of the cursor into the items of a page.
   */
  public abstract fun convertRows(cursor: Cursor): ArrayList<Value>

  /**
   * Centres the refresh window on the anchor. With pageSize 20 and anchor 45 the key is 35; with
   * anchor 5 it is max(0, -5) = 0. When there is no anchor, it returns null and the refresh starts
   * at 0.
   */
  public override fun getRefreshKey(state: PagingState<Int, Value>): Int? {
    val c1 = state.config.pageSize
    val b = state.anchorPosition ?: return null
    return maxOf(0, (b - (c1 / 2)))
  }

  public override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> =
    withContext(s3.a_2.l(database)) {
      // Only the first load to win the compareAndSet registers the observer, even when loads run
      // concurrently.
      if (registered.compareAndSet(false, true)) {
        val invalidationTracker = database.invalidationTracker
        invalidationTracker.a(InvalidationTracker.e_2(invalidationTracker, invalidationObserver))
      }
      val tempCount = itemCount.get()
      // Not counted yet, so the count and the page are read in one transaction and agree with each
      // other.
      if (tempCount < 0) {
        database.withTransaction {
          performLoadFull(params)
        }
      } else {
        // The page is read with the cached count and outside a transaction. If the source has been
        // invalidated by the time the tracker calls return, the page is dropped and
        // LoadResult.Invalid is returned.
        val page = queryPage(params, tempCount)
        database.invalidationTracker.f()
        database.invalidationTracker.k.run()
        if (invalid) {
          LoadResult.Invalid()
        } else {
          page
        }
      }
    }

  /**
   * Counts the rows of the query, stores the count and loads the requested page.
   */
  private fun performLoadFull(params: LoadParams<Int>): LoadResult<Int, Value> {
    // The original query is wrapped as a subquery, so the count matches exactly the rows that the
    // page queries will see.
    val sqLiteQuery = j0_2.n(query.h, "SELECT count(*) FROM (${query.a})")
    sqLiteQuery.t(query)
    database.query(sqLiteQuery).use { cursor ->
      val count = if (cursor.moveToFirst()) {
        cursor.getInt(0)
      } else {
        0
      }

      itemCount.set(count)

      return queryPage(params, count)
    }
  }

  /**
   * Loads the page for the given params within the given item count.
   */
  private fun queryPage(params: LoadParams<Int>, itemCount: Int): LoadResult<Int, Value> {
    // A null key, as on the first refresh, starts at offset 0.
    var index = params.key ?: 0
    var loadSize = params.loadSize

    // Shrinks a prepend that would run past row 0. With key 10 and loadSize 30, only 10 rows are
    // loaded.
    if (params is LoadParams.Prepend && index < loadSize) {
      // prepend and the position can't fully fit
      loadSize = index
    }

    // For a prepend with key 50 and loadSize 30, the offset is 20, so rows 20 to 49 are loaded.
    // For a prepend with key 10, the offset is 0.
    val offset = when (params) {
      is LoadParams.Prepend -> {
        if (index < params.loadSize) {
          // prepend and the position can't fully fit
          index = 0
          0
        } else {
          // normal prepend position
          index -= params.loadSize
          index
        }
      }
      is LoadParams.Refresh -> {
        // refresh, doesn't matter
        index
      }
      is LoadParams.Append -> {
        // An append key at or past the end is clamped to the last full page. With itemCount 100
        // and loadSize 30, the offset becomes 70.
        if (index >= itemCount) {
          // key past the item count: load the last page instead
          index = kotlin.math.max(0, itemCount - params.loadSize)
        }
        index
      }
    }

    val sql = "SELECT * FROM ( ${query.a} ) LIMIT $loadSize OFFSET $offset"

    val sqLiteQuery = j0_2.n(query.h, sql)
    sqLiteQuery.t(query)
    // The cursor is closed in the finally block even if convertRows throws.
    val cursor = database.query(sqLiteQuery)
    val data = try {
      convertRows(cursor)
    } finally {
      cursor.close()
      sqLiteQuery.w()
    }

    // With offset 20 and 30 rows returned, nextPos is 50. With itemCount 100, nextKey is 50,
    // prevKey is 20 and itemsAfter is 50.
    val nextPos = offset + data.size

    // nextKey is null when the page is empty, when it is short or when it reaches itemCount.
    // prevKey is null at offset 0 or on an empty page.
    return LoadResult.Page(
      data = data,
      prevKey = if (offset <= 0 || data.isEmpty()) null else offset,
      nextKey = if (data.isEmpty() || data.size < loadSize || nextPos >= itemCount) null else nextPos,
      itemsBefore = offset,
      itemsAfter = kotlin.math.max(0, itemCount - nextPos)
    )
  }
}
