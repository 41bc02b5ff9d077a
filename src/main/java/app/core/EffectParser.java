/*
 * Scans a JSON object for the "ef" array and skips every other key. Each element of that array is
 * read as an object between beginObject and endObject. When an element's "ty" is 0 and its "v"
 * follows, an EffectValue is built from the "v" value. The method returns null when no element
 * qualifies.
 */
package app.core;

/**
 * Helper class to parse effects.
 */
public class EffectParser {

    public static final JsonTokenReader.NameSet effectKey = JsonTokenReader.NameSet.of("ef");
    public static final JsonTokenReader.NameSet typeValueKey = JsonTokenReader.NameSet.of("ty", "v");

    /**
     * Each qualifying entry replaces the previous result, so the last entry whose "ty" is 0 wins.
     */
    public static EffectValue parseEffects(JsonTokenReader reader, Composition composition) throws JsonReadException {
        EffectValue dynamicValues = null;
        while(reader.hasNext()){
            int token2 = reader.selectName(effectKey);
            if(token2 == 0){
                reader.beginArray();
                while(reader.hasNext()){
                    reader.beginObject();

                    // only the value of an entry whose type is 0 is read
                    boolean isFirst = false;
                    l2:
                    while(reader.hasNext()){

                        int token3 = reader.selectName(typeValueKey);
                        switch(token3){
                            case 0:
                                // isFirst starts false for each object and is set only when "ty"
                                // is read. A "v" that comes before "ty" in the same object is
                                // therefore skipped.
                                isFirst = reader.nextInt() == 0 ? true : false;
                                continue l2;
                            case 1:
                                if(isFirst){
                                    dynamicValues = new EffectValue(AdFunctionManager.createCl(reader, composition));
                                }else{
                                    reader.skipValue();
                                }
                                continue l2;
                            default:
                                // Unknown names inside an entry are consumed together with their
                                // values, so the loop can move on to the next name.
                                reader.skipName();
                                reader.skipValue();
                                continue l2;
                        }
                    }

                    reader.endObject();
                }
                reader.endArray();
            }else{
                reader.skipName();
                reader.skipValue();
            }

        }
        return dynamicValues;
    }
}
