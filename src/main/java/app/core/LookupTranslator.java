/*
 * Text translator that, at a given position, replaces the longest matching key from a lookup table
 * with its mapped value. The constructor records the shortest and longest key lengths so translate
 * only tries substring lengths in that range.
 */
package app.core;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import org.apache.commons.text.translate.CharSequenceTranslator;

public class LookupTranslator extends CharSequenceTranslator {
    public final HashMap<String, CharSequence> lookupMap;
    public final int shortestLength;
    public final int longestLength;

    /**
     * Each row is a [key, replacement] pair; a repeated key keeps the later value. With no rows,
     * shortest stays Integer.MAX_VALUE and longest stays 0, so translate never matches.
     */
    public LookupTranslator(CharSequence[]... lookups) {
        this.lookupMap = new HashMap<>();
        int m = Integer.MAX_VALUE;
        int target = 0;
        if (lookups != null) {
            CharSequence[][] arr = lookups;
            int length = lookups.length;

            for (int i = 0; i < length; ++i) {
                CharSequence[] seq = arr[i];
                this.lookupMap.put(seq[0].toString(), seq[1]);
                int sz = seq[0].length();
                if (sz < m) {
                    m = sz;
                }

                if (sz > target) {
                    target = sz;
                }
            }
        }

        this.shortestLength = m;
        this.longestLength = target;
    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        int max = this.longestLength;
        // Clamps the window at the input end; for example, longest 6, input length 10 and index 7
        // give max 3.
        if (index + this.longestLength > input.length()) {
            max = input.length() - index;
        }

        // Trying lengths from longest down makes the longest key win over a key that is its
        // prefix. The return value is how many chars were consumed, and 0 means no match.
        for (int i = max; i >= this.shortestLength; --i) {
            CharSequence subSeq = input.subSequence(index, index + i);
            CharSequence result = this.lookupMap.get(subSeq.toString());
            if (result != null) {
                out.write(result.toString());
                return i;
            }
        }

        return 0;
    }
}
