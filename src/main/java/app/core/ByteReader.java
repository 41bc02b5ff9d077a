package app.core;

/**
 * interface used to return a single byte.
 */
public interface ByteReader {
    /**
     * Each call returns a single byte. No end-of-input value is defined.
     */
    byte readByte();
}
