/*
 * Mutable holder pairing a LinkSpan with its text and its start and end offsets.
 */
package app.ui;

/**
 * Holds a clickable text span together with its text and position.
 */
public final class SpanEntry {
    public LinkSpan span;
    public int start;
    public int end;
    public CharSequence text;
}
