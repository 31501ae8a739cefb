/*
 * Gson factory that supplies one calendar adapter for exactly two raw types, Calendar and
 * GregorianCalendar. create compares raw types by identity, so a request for any other class,
 * including other Calendar subclasses, gets null and Gson moves on to its next factory.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarTypeAdapterFactory implements TypeAdapterFactory {

    public final Class calendarType;
    public final Class gregorianCalendarType;
    public final TypeAdapter adapter;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Factory[type=");
        androidx.fragment.app.o_2.b(this.calendarType, sb, "+");
        androidx.fragment.app.o_2.b(this.gregorianCalendarType, sb, ",adapter=");
        sb.append(this.adapter);
        sb.append("]");
        return sb.toString();
    }

    /**
     * The type pair is fixed here, and only the adapter varies between instances.
     */
    public CalendarTypeAdapterFactory(StandardTypeAdapters.CalendarAdapter adapter) {
        this.calendarType = Calendar.class;
        this.gregorianCalendarType = GregorianCalendar.class;
        this.adapter = adapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        return (rawType != this.calendarType && rawType != this.gregorianCalendarType) ? null : this.adapter;
    }
}
