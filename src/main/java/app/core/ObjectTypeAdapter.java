package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends JsonTypeAdapter<Object> {
    public static final JsonAdapterFactory FACTORY = new JsonAdapterFactory() {
        @Override
        public <T> JsonTypeAdapter<T> create(JsonConverter gson, TypeDescriptor<T> type) {
            // Only the exact type Object matches, not its subclasses.
            if (type.rawType == Object.class) {
                return (JsonTypeAdapter<T>) new ObjectTypeAdapter(gson);
            }
            return null;
        }
    };
    public final JsonConverter gson;

    public ObjectTypeAdapter(JsonConverter gson) {
        this.gson = gson;
    }

    @Override
    public Object read(JsonTokenReader in) {
        // dispatch on the ordinal of the next token's kind
        switch (in.peek().ordinal()) {
            // From the branches: 0 is an array, 2 an object, 5 a string, 6 a number, 7 a boolean
            // and 8 null. Arrays and objects recurse into read for each element. Any other token
            // kind throws.
            case 0:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case 2:
                Map<String, Object> map = new LinkedStringMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case 5:
                return in.nextString();
            case 6:
                return in.nextNumber();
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
    public void write(JsonTokenWriter out, Object value) {
        if (value == null) {
            out.nullValue();
            return;
        }
        JsonTypeAdapter typeAdapter = this.gson.getAdapter(value.getClass());
        // A value whose runtime class resolves back to this adapter is written as {}, because
        // delegating would call this method again without end.
        if (typeAdapter instanceof ObjectTypeAdapter) {
            out.beginObject();
            out.endObject();
            return;
        }
        typeAdapter.write(out, value);
    }
}
