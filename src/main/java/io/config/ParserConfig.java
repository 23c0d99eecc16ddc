package io.config;

/**
 * The settings handed to a byte parser. The parsers read none of them yet.
 */
public final class ParserConfig {
}
