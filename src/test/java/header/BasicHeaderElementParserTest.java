/*
 * Checks BasicHeaderElementParser on header values. It covers comma-separated elements, their
 * semicolon-separated name=value parameters, quoted values, and the equality of elements parsed
 * from differently spaced text.
 */
package header;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.util.CharArrayBuffer;
import org.junit.Test;

public class BasicHeaderElementParserTest {
    /**
     * Copies the text into a CharArrayBuffer and parses it from a cursor that spans the whole
     * buffer.
     */
    private static HeaderElement[] parse(String value) {
        CharArrayBuffer buffer = new CharArrayBuffer(value.length());
        buffer.append(value);
        return BasicHeaderElementParser.INSTANCE.parseElements(buffer, new ParseCursor(0, buffer.length()));
    }

    @Test
    public void elementsKeepTheirOwnParametersAndEmptyOnesAreDropped() {
        // The empty element between the commas and the one after the final comma yield nothing.
        // The semicolon inside the quotes stays part of b's value.
        HeaderElement[] elements = parse("text/html; q=0.5; level, ,b=\"x;y\" ,");
        assertEquals(2, elements.length);
        assertEquals("text/html", elements[0].getName());
        assertNull(elements[0].getValue());
        NameValuePair[] parameters = elements[0].getParameters();
        assertEquals(2, parameters.length);
        // Lookup by parameter name ignores case, so Q finds q.
        assertEquals("0.5", elements[0].getParameterByName("Q").getValue());
        assertEquals("level", parameters[1].getName());
        assertNull(parameters[1].getValue());
        assertEquals("b", elements[1].getName());
        assertEquals("x;y", elements[1].getValue());
        assertEquals(0, elements[1].getParameterCount());
        // toString rejoins the name and parameters with "; ", just as in the input.
        assertEquals("text/html; q=0.5; level", elements[0].toString());
    }

    @Test
    public void quotedValueKeepsEscapesAndSameElementsAreEqual() {
        HeaderElement[] first = parse("a=\"1\\\"2\"; p=3");
        // The backslash before the inner quote stays in the value.
        assertEquals("1\\\"2", first[0].getValue());
        // Spaces around = and before ; change nothing, so both parses give equal elements with
        // equal hash codes.
        HeaderElement[] again = parse("a = \"1\\\"2\" ;p=3");
        assertArrayEquals(first, again);
        assertEquals(first[0].hashCode(), again[0].hashCode());
    }
}
