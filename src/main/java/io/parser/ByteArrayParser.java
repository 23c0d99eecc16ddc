/*
 * Supplies BaseByteParser's byte source from an array, either by index or sequentially through the
 * inherited position, which advances after each read. The bytes field must be set before any read.
 */
package io.parser;

import com.fasterxml.jackson.core.io.IOContext;
import io.config.ParserConfig;

/**
 * Parser implementation based on a byte array.
 */
public final class ByteArrayParser extends BaseByteParser {
    public byte[] bytes;

    @Override
    public byte getByteAt(int index) {
        return bytes[index];
    }

    @Override
    public byte readByte() {
        return bytes[position++];
    }

    @Override
    public int readUnsignedByte() {
        // Masking undoes sign extension, so a stored -1 reads as 255.
        return bytes[position++] & 0xFF;
    }

    public ByteArrayParser(IOContext input, int features, ParserConfig config) {
        super(input, features, config);
    }
}
