/*
 * Reads values from a short array, starting at the position kept by ArrayInput, with the least
 * significant short first.
 */
package app.core;

import java.io.EOFException;

public final class ShortArrayReader extends ArrayInput {

    public final short[] array;

    public ShortArrayReader(short[] array) {
        if (array == null) {
            throw new NullPointerException("array == null");
        }
        this.array = array;
    }

    public int readUnsignedShort() {
        try {
            try {
                // The position advances only after a successful read; reading past the end becomes
                // an EOFException that is rethrown unchecked.
                short s = this.array[this.position];
                this.position++;
                return s & 65535;
            } catch (ArrayIndexOutOfBoundsException unused) {
                throw new EOFException();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public int readInt() {
        // Java evaluates left to right, so the first short is the low half: 0x0001 then 0x0002
        // give 0x00020001.
        return readUnsignedShort() | (readUnsignedShort() << 16);
    }

    public long readLong() {
        // Casting to long before shifting keeps the shifts by 32 and 48 from wrapping within an
        // int.
        return readUnsignedShort() | ((long) readUnsignedShort() << 16) | ((long) readUnsignedShort() << 32) | ((long) readUnsignedShort() << 48);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
