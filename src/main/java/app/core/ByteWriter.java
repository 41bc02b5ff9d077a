/*
 * Declares a sink that takes one byte at a time, passed as an int.
 */
package app.core;

public interface ByteWriter {

    void writeByte(int b);

}
