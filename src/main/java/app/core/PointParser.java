/*
 * Reads a point as two numbers, which may be wrapped in an array, and skips any extra elements. It
 * returns both values divided by 100 and multiplied by scale.
 */
package app.core;

public class PointParser implements ValueParser {

    public static final PointParser INSTANCE = new PointParser();

    @Override
    public Object parse(JsonTokenReader reader, float scale) throws JsonReadException {
        boolean isArray = reader.peek() == JsonTokenReader.Token.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }

        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }

        if (isArray) {
            reader.endArray();
        }
        // For example, x of 50 with a scale of 2 gives 1.0.
        return new ScaleValue((x / 100) * scale, (y / 100) * scale);
    }
}
