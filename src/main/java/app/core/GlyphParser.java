/*
 * Reads one glyph JSON object from a token stream into GlyphData. Known keys are matched by their
 * position in CHAR_KEYS. The "data" key opens a nested object whose "shapes" array is parsed
 * element by element through ShapeParser with the shared context. Unknown keys and their values
 * are skipped at both levels. Missing keys keep their defaults: '\0', 0, null and an empty shape
 * list.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class GlyphParser {

    /**
     * Order matters: selectName returns an index into this list, and the switch cases 0 to 5
     * depend on that order.
     */
    public static final JsonTokenReader.Options CHAR_KEYS = JsonTokenReader.Options.of("ch", "size", "w", "style", "fFamily", "data");

    public static final JsonTokenReader.Options SHAPE_KEYS = JsonTokenReader.Options.of("shapes");

    public static GlyphData parse(JsonTokenReader reader, ParseContext context) throws GlyphParseException {
        char character = '\0';
        double size = 0;
        double width = 0;
        String style = null;
        String fontFamily = null;
        List<ShapeItem> shapes = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(CHAR_KEYS)) {
                case 0:
                    // Only the first character of the string is kept, and an empty string makes
                    // charAt throw.
                    character = reader.nextString().charAt(0);
                    break;
                case 1:
                    size = reader.nextDouble();
                    break;
                case 2:
                    width = reader.nextDouble();
                    break;
                case 3:
                    style = reader.nextString();
                    break;
                case 4:
                    fontFamily = reader.nextString();
                    break;
                case 5:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.selectName(SHAPE_KEYS)) {
                            case 0:
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    // Each array element must yield a ShapeItem, otherwise the
                                    // cast throws ClassCastException.
                                    shapes.add((ShapeItem) ShapeParser.parse(reader, context));
                                }
                                reader.endArray();
                                break;
                            default:
                                reader.skipName();
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();

        return new GlyphData(shapes, character, size, width, style, fontFamily);
    }
}
