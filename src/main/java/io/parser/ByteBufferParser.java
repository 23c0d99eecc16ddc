/*
 * Supplies BaseByteParser's byte source from a ByteBuffer, either by index or sequentially through
 * the inherited position. The buffer field must be set before any read.
 */
package io.parser;

import java.nio.ByteBuffer;
import com.fasterxml.jackson.core.io.IOContext;
import io.config.ParserConfig;

/**
 * Parser implementation based on {@link ByteBuffer}.
 */
public final class ByteBufferParser extends BaseByteParser {
    public ByteBuffer buffer;

    @Override
    public byte getByteAt(int index) {
        // The absolute get leaves the buffer's own position untouched, so reading depends only on
        // the parser's position field.
        return buffer.get(index);
    }

    @Override
    public byte readByte() {
        return buffer.get(position++);
    }

    @Override
    public int readUnsignedByte() {
        return buffer.get(position++) & 0xFF;
    }

    public ByteBufferParser(IOContext input, int features, ParserConfig config) {
        super(input, features, config);
    }
}
