/*
 * Builds a TrimShape by streaming the fields of one JSON object; three of those fields are
 * animated floats read through UsageStatsQuery.parse. Absent fields stay null, or false in the
 * case of hidden.
 */
package app.core;

public class ItemParser {
    /**
     * Order matters: selectName returns a position in this list, and the switch cases follow that
     * order.
     */
    public static final JsonStreamReader.Options fieldNames = JsonStreamReader.Options.of("s", "e", "o", "nm", "m", "hd");

    public static TrimShape parse(JsonStreamReader jsonReader, Composition options) {
        String name = null;
        TrimShape.Type type = null;

        AnimatedFloat valueStartVar = null;
        AnimatedFloat valueEndVar = null;
        AnimatedFloat offsetVar = null;
        boolean hidden = false;

        // The caller must already have entered the object, because no begin or end call is made
        // here.
        while (jsonReader.hasNext()) {
            switch (jsonReader.selectName(fieldNames)) {
                case 0:
                    valueStartVar = UsageStatsQuery.parse(jsonReader, options, false);
                    break;
                case 1:
                    valueEndVar = UsageStatsQuery.parse(jsonReader, options, false);
                    break;
                case 2:
                    offsetVar = UsageStatsQuery.parse(jsonReader, options, false);
                    break;
                case 3:
                    name = jsonReader.nextString();
                    break;
                case 4:
                    type = TrimShape.Type.forId(jsonReader.nextInt());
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
        return new TrimShape(name, type, valueStartVar, valueEndVar, offsetVar, hidden);
    }
}
