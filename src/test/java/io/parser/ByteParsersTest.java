/*
 * Checks the single-byte reads of the array and ByteBuffer parsers. Each read advances the
 * parser's own position field by one. getByteAt reads an absolute index without moving that
 * position.
 */
package io.parser;

import static org.junit.Assert.assertEquals;

import io.config.ParserConfig;
import java.nio.ByteBuffer;
import org.junit.Test;

public class ByteParsersTest {
    private static final byte[] BYTES = {7, -128, -1};

    @Test
    public void arrayParserReadsSignedAndUnsignedBytesInTurn() {
        ByteArrayParser parser = new ByteArrayParser(null, 0, new ParserConfig());
        parser.bytes = BYTES;
        assertEquals(7, parser.readByte());
        // -128 read unsigned is 128, the byte masked into 0..255.
        assertEquals(128, parser.readUnsignedByte());
        assertEquals(2, parser.position);
        assertEquals(-1, parser.getByteAt(2));
    }

    @Test
    public void bufferParserLeavesTheBufferPositionAlone() {
        ByteBufferParser parser = new ByteBufferParser(null, 0, new ParserConfig());
        parser.buffer = ByteBuffer.wrap(BYTES);
        parser.position = 1;
        assertEquals(-128, parser.readByte());
        assertEquals(255, parser.readUnsignedByte());
        assertEquals(3, parser.position);
        // Reads index the buffer directly, so the buffer's own position stays at 0.
        assertEquals(0, parser.buffer.position());
        assertEquals(7, parser.getByteAt(0));
    }
}
