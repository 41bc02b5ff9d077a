/*
 * Gson adapter for values declared as Object. Reading builds plain lists, maps, strings, doubles
 * and booleans from JSON, and writing hands each value to the adapter Gson picks for its runtime
 * class. The factory supplies it only when the requested raw type is exactly Object, and read
 * calls itself for every nested element.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == Object.class) {
                return (TypeAdapter<T>) new ObjectTypeAdapter(gson);
            }
            return null;
        }
    };
    public final Gson gson;

    public ObjectTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // dispatch on the ordinal of the next token's kind
        switch (in.peek().ordinal()) {
            // In Gson's JsonToken order, 0 is BEGIN_ARRAY, 2 BEGIN_OBJECT, 5 STRING, 6 NUMBER, 7
            // BOOLEAN and 8 NULL; any other token, such as a stray end or a name, throws.
            case 0:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case 2:
                // LinkedTreeMap keeps the keys in the order they appear in the JSON.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case 5:
                return in.nextString();
            case 6:
                // Every number becomes a Double, so 3 reads back as 3.0.
                return in.nextDouble();
            case 7:
                return in.nextBoolean();
            case 8:
                in.nextNull();
                return null;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        TypeAdapter typeAdapter = this.gson.getAdapter(value.getClass());
        // A bare Object has no fields and its adapter is this one, so it is written as {}; calling
        // back into this adapter instead would recurse without end.
        if (typeAdapter instanceof ObjectTypeAdapter) {
            out.beginObject();
            out.endObject();
            return;
        }
        typeAdapter.write(out, value);
    }
}
