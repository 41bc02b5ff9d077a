/*
 * Reads a rectangle shape's fields from JSON by key and builds a RectangleShape. Any field not
 * present stays null, and hidden stays false. The caller must already have entered the object,
 * because the loop only reads until hasNext is false.
 */
package app.core;

import android.graphics.PointF;

public class RectangleShapeParser {
    /**
     * The order sets the indices: nm 0, p 1, s 2, r 3, hd 4.
     */
    public static final JsonReader.Options propertyNames = JsonReader.Options.of("nm", "p", "s", "r", "hd");

    public static RectangleShape parseRectangle(JsonReader reader, LottieComposition composition) throws JsonReaderException {
        String name = null;
        AnimatableValue<PointF, PointF> position = null;
        AnimatablePointValue size = null;
        AnimatableFloatValue roundness = null;
        boolean hidden = false;
        while (reader.hasNext()) {
            int nameIndex = reader.selectName(propertyNames);
            if (nameIndex == 0) {
                name = reader.nextString();
            } else if (nameIndex == 1) {
                // The position may be keyframed or split into x and y.
                position = KeyframesParser.parsePosition(reader, composition);
            } else if (nameIndex == 2) {
                size = AdFunctionManager.parsePointValue(reader, composition);
            } else if (nameIndex == 3) {
                roundness = AdFunctionManager.parseFloatValue(reader, composition);
            } else if (nameIndex != 4) {
                reader.skipValue();
            } else {
                hidden = reader.nextBoolean();
            }
        }
        return new RectangleShape(name, position, size, roundness, hidden);
    }
}
