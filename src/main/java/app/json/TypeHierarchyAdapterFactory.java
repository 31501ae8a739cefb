/*
 * Gson factory that applies one adapter to a whole class hierarchy. Any requested raw type
 * assignable to hierarchyType receives a wrapper around that adapter. The wrapper's write side
 * passes straight through. Its read side checks that a non-null result is an instance of the exact
 * type that was requested.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import jsonstream.JsonReader;
import jsonstream.JsonWriter;

public final class TypeHierarchyAdapterFactory implements TypeAdapterFactory {

    public final Class hierarchyType;
    public final TypeAdapter adapter;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Factory[typeHierarchy=");
        androidx.fragment.app.o_2.b(this.hierarchyType, sb, ",adapter=");
        sb.append(this.adapter);
        sb.append("]");
        return sb.toString();
    }

    public TypeHierarchyAdapterFactory(Class hierarchyType, TypeAdapter adapter) {
        this.hierarchyType = hierarchyType;
        this.adapter = adapter;
    }

    @Override
    public final <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> typeToken) {

        Class<? super T2> rawType = typeToken.getRawType();
        // If the type isn't assignable to the hierarchy type, return nothing
        if (!this.hierarchyType.isAssignableFrom(rawType)) {
            return null;
        }

        // A new wrapper is built on each create call because each one captures the requested
        // rawType for the instance check.
        return (TypeAdapter<T2>) new TypeAdapter<Object>() {
            @Override
            public final Object a(JsonReader reader) throws IOException {
                Object value = TypeHierarchyAdapterFactory.this.adapter.a(reader);

                // Make sure the instance is of the requested type, otherwise fail
                if (value != null) {
                    Class expectedType = rawType;
                    // Example: with hierarchy Number, a request for Integer whose wrapped adapter
                    // yields a Long fails with Expected a java.lang.Integer but was
                    // java.lang.Long. A null result skips the check.
                    if (!expectedType.isInstance(value)) {
                        throw new com.google.gson.s_2(
                                "Expected a " + expectedType.getName() + " but was " + value.getClass().getName());
                    }
                }

                return value;
            }

            @Override
            public final void b(JsonWriter writer, Object value) throws IOException {
                TypeHierarchyAdapterFactory.this.adapter.b(writer, value);
            }
        };
    }

}
