/*
 * Builds a ShapeTrimPath by streaming the fields of one JSON object; three of those fields are
 * animated floats read through AnimatableValueParser.parseFloat. Absent fields stay null, or false in the
 * case of hidden.
 */
package app.core;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class ItemParser {
    /**
     * Order matters: selectName returns a position in this list, and the switch cases follow that
     * order.
     */
    public static final JsonReader.Options fieldNames = JsonReader.Options.of("s", "e", "o", "nm", "m", "hd");

    public static ShapeTrimPath parse(JsonReader jsonReader, LottieComposition options) throws IOException {
        String name = null;
        ShapeTrimPath.Type type = null;

        AnimatableFloatValue valueStartVar = null;
        AnimatableFloatValue valueEndVar = null;
        AnimatableFloatValue offsetVar = null;
        boolean hidden = false;

        // The caller must already have entered the object, because no begin or end call is made
        // here.
        while (jsonReader.hasNext()) {
            switch (jsonReader.selectName(fieldNames)) {
                case 0:
                    valueStartVar = AnimatableValueParser.parseFloat(jsonReader, options, false);
                    break;
                case 1:
                    valueEndVar = AnimatableValueParser.parseFloat(jsonReader, options, false);
                    break;
                case 2:
                    offsetVar = AnimatableValueParser.parseFloat(jsonReader, options, false);
                    break;
                case 3:
                    name = jsonReader.nextString();
                    break;
                case 4:
                    type = ShapeTrimPath.Type.forId(jsonReader.nextInt());
                    break;
                case 5:
                    hidden = jsonReader.nextBoolean();
                    break;
                default:
                    // Values under unknown names are still skipped, which keeps the reader in step
                    // for the next name.
                    jsonReader.skipValue();
                    break;
            }
        }
        return new ShapeTrimPath(name, type, valueStartVar, valueEndVar, offsetVar, hidden);
    }
}
