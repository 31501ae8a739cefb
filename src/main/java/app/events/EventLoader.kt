/*
 * Gathers a capped batch of stored events and merges their metadata into each event's data, and
 * separately hands a completed task's intent to a handler, reusing the same two fields with
 * different types. apply loads events of the query's priority first, then tops up from the other
 * priorities with the same name and time. It then queries event_metadata for the collected ids,
 * passes the cursor and a map to dispatchCallbacks, and reads that map by event id.
 */
package app.events

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.room.b0_2
import com.google.android.datatransport.Priority
import app.runner.IntentHandler
import java.util.Locale
import l9.OnCompleteListener
import l9.Task
import transport.Data
import transport.EventQuery

class EventLoader(
    val owner: Any?,
    val payload: Any?
) : TimeZoneItemClickListener.Callback, OnCompleteListener<Any?> {

    override fun apply(o: Any?): Any? {
        val zone = owner as TimeZoneItemClickListener
        val query = payload as EventQuery
        val database = o as SQLiteDatabase
        val config = zone.config

        val allEvents = zone.loadEvents(database, query, config.maxEvents())
        // Fill the remaining room with events of the other priorities
        for (priority in Priority.values()) {
            if (priority != query.priority()) {
                // Recomputed on each pass: with a cap of 100 and 70 loaded, the next priority is
                // asked for at most 30, and the loop stops once nothing is left.
                val resultSize = config.maxEvents() - allEvents.size
                if (resultSize <= 0) break
                val builder = EventQuery.builder()
                builder.name(query.name())
                builder.priority(priority)
                builder.time = query.time()
                allEvents.addAll(zone.loadEvents(database, builder.build(), resultSize))
            }
        }
        val map = hashMapOf<Long, MutableSet<TimeZoneItemClickListener.MetadataEntry>>()
        val builder = StringBuilder("event_id IN (")
        for (index in allEvents.indices) {
            builder.append(allEvents[index].id())
            // Commas go only between ids, so ids 1, 2, 3 give event_id IN (1,2,3), and no events
            // give event_id IN ().
            if (index < allEvents.size - 1) builder.append(',')
        }
        builder.append(')')

        TimeZoneItemClickListener.dispatchCallbacks(
            database.query(
                "event_metadata",
                arrayOf("event_id", "name", "value"),
                builder.toString(),
                null,
                null,
                null,
                null
            ), b0_2(1, map)
        )

        val iterator = allEvents.listIterator()
        while (iterator.hasNext()) {
            val stored: StoredEvent = iterator.next() as StoredEvent
            if (!map.containsKey(stored.id())) continue
            val dataBuilder: Data.Builder = stored.data().toBuilder()
            for (entry in map[stored.id()]!!) dataBuilder.put(entry.key, entry.value)
            // Replaces the element in place through the iterator, so the walk over the list
            // continues without error.
            iterator.set(EnrichedEvent(stored.id(), stored.query(), dataBuilder.build()))
        }
        return allEvents
    }

    override fun onComplete(task: Task<Any?>) {
        val handler = owner as IntentHandler
        val intent = payload as Intent
        handler.handle(intent)
    }
}
