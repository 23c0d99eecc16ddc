/*
 * Mutable cursor: upperBound is fixed at creation, while pos changes through updatePos or direct
 * writes to the public field.
 */
package header;

/**
 * The parser's position within a char buffer: it reads from pos up to, not including, upperBound.
 */
public final class ParseCursor {
    public final int upperBound;
    public int pos;

    public ParseCursor(int pos, int upperBound) {
        this.pos = pos;
        this.upperBound = upperBound;
    }

    public void updatePos(int pos) {
        this.pos = pos;
    }
}
