/*
 * Builds an animated position from JSON: either a keyframed path under "k" or separate animated x
 * and y values. parsePosition reads one object and sends "k" to parseKeyframes and "x"/"y" to
 * float parsing. When both forms appear, it prefers the path. parseKeyframes accepts either an
 * array of keyframes or a single static point, and scales values by the display density.
 */
package app.core;

import android.graphics.PointF;

import java.util.ArrayList;

/** Parses animated positions, given either as a keyframed path or as separate x and y values. */
public class KeyframesParser {
    /**
     * The index order is what parsePosition branches on: selectName gives 0 for "k", 1 for "x" and
     * 2 for "y".
     */
    public static final JsonReader.Options propertyNames = JsonReader.Options.of("k", "x", "y");

    public static AnimatablePathValue parseKeyframes(JsonReader reader, LottieComposition composition) throws JsonReaderException {
        ArrayList keyframes = new ArrayList();
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
                Keyframe keyframe = KeyframeParser.parse(reader, composition, DisplayUtils.dpScale(), PathPointParser.INSTANCE, isObject, false);
                keyframes.add(new PathKeyframe(composition, keyframe));
            }
            reader.endArray();
            // Linking runs only after the whole array is read, because it works on the complete
            // list.
            KeyframeLinker.setEndFrames(keyframes);
            return new AnimatablePathValue(keyframes);
        }
        // A value that is not an array is one static point, wrapped as a single keyframe.
        keyframes.add(new Keyframe(JsonUtils.readPoint(reader, DisplayUtils.dpScale())));
        return new AnimatablePathValue(keyframes);
    }

    public static AnimatableValue<PointF, PointF> parsePosition(JsonReader reader, LottieComposition composition) throws JsonReaderException {
        AnimatablePathValue pathValue = null;
        AnimatableFloatValue yValue = null;
        AnimatableFloatValue xValue = null;
        boolean hasExpressions = false;
        reader.beginObject();
        while (reader.peek() != JsonReader.Token.END_OBJECT) {
            int nameIndex = reader.selectName(propertyNames);
            if (nameIndex != 0) {
                if (nameIndex != 1) {
                    if (nameIndex != 2) {
                        // For an unknown key, both the name and its value are discarded so the
                        // loop can move on to the next key.
                        reader.skipName();
                        reader.skipValue();
                    } else if (reader.peek() == JsonReader.Token.STRING) {
                        reader.skipValue();
                        hasExpressions = true;
                    } else {
                        yValue = AdFunctionManager.parseFloatValue(reader, composition);
                    }
                } else if (reader.peek() == JsonReader.Token.STRING) {
                    reader.skipValue();
                    hasExpressions = true;
                } else {
                    xValue = AdFunctionManager.parseFloatValue(reader, composition);
                }
            } else {
                pathValue = parseKeyframes(reader, composition);
            }
        }
        reader.endObject();
        if (hasExpressions) {
            composition.addWarning("Lottie doesn't support expressions.");
        }
        // If "k" was present it wins and any x/y values are dropped. Otherwise the result pairs x
        // and y, and either may be null if it was absent or given as an expression.
        if (pathValue != null) {
            return pathValue;
        }
        return new SplitDimensionPathValue(xValue, yValue);
    }
}
