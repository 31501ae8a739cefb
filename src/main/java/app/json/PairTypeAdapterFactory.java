/*
 * Gson factory that serves one adapter for either of two exact raw types given at construction. It
 * returns null for every other type, which lets Gson consult its next factory.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class PairTypeAdapterFactory implements TypeAdapterFactory {

    public final Class firstType;
    public final Class secondType;
    public final TypeAdapter adapter;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Factory[type=");
        // The text lists secondType before firstType.
        androidx.fragment.app.o_2.b(this.secondType, sb, "+");
        androidx.fragment.app.o_2.b(this.firstType, sb, ",adapter=");
        sb.append(this.adapter);
        sb.append("]");
        return sb.toString();
    }

    public PairTypeAdapterFactory(Class firstType, Class secondType, TypeAdapter adapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class<? super T> rawType = typeToken.getRawType();
        // Types are compared by identity, so a subclass of either type is not matched and gets
        // null.
        return (rawType == this.firstType || rawType == this.secondType) ? this.adapter : null;
    }
}
