/*
 * Splits header text between a cursor's position and upper bound into header elements, each a
 * name, optional value and trailing parameters. parseNameValuePair reads one name[=value] pair and
 * moves the shared cursor just past the delimiter it stopped on, so the character before
 * cursor.pos tells the caller whether the pair ended with ';' or ','. parseElements builds on
 * that: a pair ending in ';' opens a parameter list that runs until a pair ends with ',' or the
 * bound is reached.
 */
package header;

import java.util.ArrayList;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

public final class BasicHeaderElementParser {
    /**
     * The parser holds no instance state, so one shared instance serves every caller.
     */
    public static final BasicHeaderElementParser INSTANCE = new BasicHeaderElementParser();
    /**
     * Outside quotes either character ends a pair; parseElements treats ';' as the parameter
     * separator and ',' as the element separator.
     */
    public static final char[] separators = new char[]{
            ';', ','
    };

    /**
     * Returns a null value when the name stops at a delimiter or the bound, and an empty string
     * for "name=" or "name=;".
     */
    public static BasicNameValuePair parseNameValuePair(CharArrayBuffer charArrayBuffer, ParseCursor cursor) {
        char[] delimiters = separators;
        Args.notNull(charArrayBuffer, "Char array buffer");
        int start = cursor.pos;
        int end = cursor.upperBound;
        int pos = start;
        boolean terminated = false;
        // the name ends at '=' or at a delimiter
        while (pos < end) {
            char charAt = charArrayBuffer.charAt(pos);
            if (charAt == '=') {
                break;
            }
            for (char delimiter : delimiters) {
                if (charAt == delimiter) {
                    terminated = true;
                    break;
                }
            }
            if (terminated) {
                break;
            }
            pos++;
        }
        String substringTrimmed;
        // Reaching the bound without '=' gives a name-only pair: " foo " yields name "foo", value
        // null, cursor at the bound.
        if (pos == end) {
            substringTrimmed = charArrayBuffer.substringTrimmed(start, end);
            terminated = true;
        } else {
            substringTrimmed = charArrayBuffer.substringTrimmed(start, pos);
            // Steps over the '=' or delimiter that stopped the scan.
            pos++;
        }
        if (terminated) {
            cursor.updatePos(pos);
            return new BasicNameValuePair(substringTrimmed, null);
        }
        // the value ends at a delimiter outside quotes; a backslash inside quotes escapes the next char
        int valueEnd = pos;
        boolean quoted = false;
        boolean escaped = false;
        boolean delimited = false;
        while (valueEnd < end) {
            char charAt = charArrayBuffer.charAt(valueEnd);
            // An unescaped quote toggles quoted mode, so in a="x;y";b the inner ';' stays in the
            // value.
            if (charAt == '\"' && !escaped) {
                quoted = !quoted;
            }
            if (!quoted && !escaped) {
                for (char delimiter : delimiters) {
                    if (charAt == delimiter) {
                        delimited = true;
                        break;
                    }
                }
                if (delimited) {
                    break;
                }
            }
            // The escape flag covers exactly one character and is set only by a backslash inside
            // quotes; the backslash itself remains in the value.
            if (escaped) {
                escaped = false;
            } else {
                escaped = quoted && charAt == '\\';
            }
            valueEnd++;
        }
        int i4 = pos;
        int i2 = valueEnd;
        while (i4 < i2 && HTTP.isWhitespace(charArrayBuffer.charAt(i4))) {
            i4++;
        }
        while (i2 > i4 && HTTP.isWhitespace(charArrayBuffer.charAt(i2 - 1))) {
            i2--;
        }
        // Strips one pair of enclosing quotes only when the trimmed value has at least two
        // characters and starts and ends with a quote, so a lone quote stays.
        if (i2 - i4 >= 2 && charArrayBuffer.charAt(i4) == '\"' && charArrayBuffer.charAt(i2 - 1) == '\"') {
            i4++;
            i2--;
        }
        String substring = charArrayBuffer.substring(i4, i2);
        // Stepping past the delimiter keeps the rule that cursor.pos - 1 is the character that
        // ended the pair.
        cursor.updatePos(delimited ? valueEnd + 1 : valueEnd);
        return new BasicNameValuePair(substringTrimmed, substring);
    }

    /**
     * For "a=1; q=2, b" this returns a=1 with parameter q=2, then b with no parameters.
     */
    public final HeaderElement[] parseElements(CharArrayBuffer charArrayBuffer, ParseCursor cursor) {
        Args.notNull(charArrayBuffer, "Char array buffer");
        ArrayList elements = new ArrayList();
        while (cursor.pos < cursor.upperBound) {
            NameValuePair parseNameValuePair = parseNameValuePair(charArrayBuffer, cursor);
            NameValuePair[] parameters = null;
            // A pair that stopped before the bound on something other than ',' ended on ';', so
            // parameters follow.
            if (cursor.pos < cursor.upperBound && charArrayBuffer.charAt(cursor.pos - 1) != ',') {
                int i = cursor.pos;
                // Skipping whitespace first makes a trailing "; " give an empty parameter array
                // instead of a parameter with an empty name.
                while (i < cursor.upperBound && HTTP.isWhitespace(charArrayBuffer.charAt(i))) {
                    i++;
                }
                cursor.updatePos(i);
                if (cursor.pos >= cursor.upperBound) {
                    parameters = new NameValuePair[0];
                } else {
                    ArrayList params = new ArrayList();
                    while (cursor.pos < cursor.upperBound) {
                        params.add(parseNameValuePair(charArrayBuffer, cursor));
                        // A parameter ending in ',' closes this element; one ending in ';' keeps
                        // collecting.
                        if (charArrayBuffer.charAt(cursor.pos - 1) == ',') {
                            break;
                        }
                    }
                    parameters = (NameValuePair[]) params.toArray(new NameValuePair[params.size()]);
                }
            }
            String name = parseNameValuePair.getName();
            String value = parseNameValuePair.getValue();
            BasicHeaderElement element = new BasicHeaderElement(name, value, parameters);
            // Drops empty elements such as the one between the commas in "a,,b", which parses as
            // name "" with no value.
            if (element.name.length() == 0 && element.value == null) {
                continue;
            }
            elements.add(element);
        }
        return (HeaderElement[]) elements.toArray(new HeaderElement[elements.size()]);
    }
}
