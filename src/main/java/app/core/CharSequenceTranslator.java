/*
 * Translates text by letting a subclass handle input at each position and copying unhandled code
 * points unchanged.
 */
package app.core;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class CharSequenceTranslator {

    /**
     * Writes the translation for input at index to out and returns how many code points it
     * consumed, or 0 to leave the character as it is.
     */
    public abstract int translateAt(final CharSequence input, final int index, final Writer out);

    public final String translate(final CharSequence input) {
        if (input == null) {
            return null;
        }
        try {
            final StringWriter writer = new StringWriter(input.length() * 2);
            int pos = 0;
            final int len = input.length();
            // When nothing is consumed, one whole code point is copied, so a surrogate pair
            // advances pos by 2 and is never split.
            while (pos < len) {
                final int consumed = translateAt(input, pos, writer);
                if (consumed == 0) {
                    final char[] c = Character.toChars(Character.codePointAt(input, pos));
                    writer.write(c);
                    pos+= c.length;
                    continue;
                }
                // consumed counts code points, so each one is stepped over by its char count.
                for (int pt = 0; pt < consumed; pt++) {
                    pos += Character.charCount(Character.codePointAt(input, pos));
                }
            }
            return writer.toString();
        } catch (final IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new RuntimeException(ioe);
        }
    }
}
