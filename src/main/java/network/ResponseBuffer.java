/*
 * Both fields are public and mutable, and they stay null until a caller sets them.
 */
package network;

/**
 * What an HTTP request answered: its body, or the error that stopped it.
 */
public final class ResponseBuffer {
    public String body;
    public String error;
}
