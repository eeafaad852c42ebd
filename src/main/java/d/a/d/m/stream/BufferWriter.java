package d.a.d.m.stream;

/**
 * Sink for byte ranges. BufferOutputStream forwards every write to it.
 */
public interface BufferWriter {

    /**
     * Writes a number of bytes from the given buffer.
     * @param buffer the data buffer
     * @param offset the offset in the buffer
     * @param count the count of bytes to copy from the buffer
     */
    void writeBytes(byte[] buffer, int offset, int count);

    /**
     * Returns the buffer of this writer.
     *
     * @return a buffer
     */
    byte[] getBuffer();
}
