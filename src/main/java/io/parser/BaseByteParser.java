/*
 * The Jackson IOContext, feature bits and config are fixed at construction, while the public
 * position starts at 0. readUnsignedByte's int return can hold the values 128 to 255, which a
 * signed byte cannot.
 */
package io.parser;

import com.fasterxml.jackson.core.io.IOContext;
import io.config.ParserConfig;

/**
 * Base of the byte parsers: it keeps the read position; each subclass reads from its own source.
 */
public abstract class BaseByteParser {
    public final IOContext context;
    public final int features;
    public final ParserConfig config;
    public int position;

    public BaseByteParser(IOContext context, int features, ParserConfig config) {
        this.context = context;
        this.features = features;
        this.config = config;
    }

    public abstract byte getByteAt(int index);

    public abstract byte readByte();

    public abstract int readUnsignedByte();
}
