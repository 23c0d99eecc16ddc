/*
 * Checks how JsonRegistry looks up mappers. The built-in Map and Object mappers round-trip nested
 * JSON, a generated mapper is found through its class name and cached, and a class without a
 * mapper is refused. Point and its mapper, written by hand below, supply the generated case.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bluelinelabs.logansquare.NoSuchMapperException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class JsonRegistryTest {
    @Test
    public void builtInMappersReadAndWriteNestedValues() throws IOException {
        Map<?, ?> map = (Map<?, ?>) JsonRegistry.getMapper(Map.class).parse("{\"a\":1,\"b\":[true,\"s\",2.5],\"c\":null}");
        // Integers come back as Long and fractions as Double, so 1 equals 1L and 2.5 compares as a
        // Double.
        assertEquals(1L, map.get("a"));
        assertEquals(Arrays.asList(true, "s", 2.5), map.get("b"));
        assertNull(map.get("c"));
        // LinkedHashMap fixes the key order a, b, c, so the serialized string can be compared
        // exactly.
        Map<String, Object> ordered = new LinkedHashMap<>();
        ordered.put("a", 1L);
        ordered.put("b", map.get("b"));
        ordered.put("c", null);
        assertEquals("{\"a\":1,\"b\":[true,\"s\",2.5],\"c\":null}", JsonRegistry.getMapper(Object.class).serialize(ordered));
    }

    @Test
    public void generatedMapperIsFoundByNameAndCached() throws IOException {
        JsonMapper mapper = JsonRegistry.getMapper(Point.class);
        // assertSame proves that the second lookup returns the cached instance rather than a new
        // mapper.
        assertSame(mapper, JsonRegistry.getMapper(Point.class));
        Point point = (Point) mapper.parse("{\"x\":3,\"label\":\"p\"}");
        assertEquals(3, point.x);
        assertEquals("p", point.label);
        // Fields are written in the order serialize calls them, x then label.
        assertEquals("{\"x\":3,\"label\":\"p\"}", mapper.serialize(point));
        List<Object> points = mapper.parseList("[{\"x\":1},{\"x\":2}]");
        assertEquals(2, ((Point) points.get(1)).x);
        // A null element must serialize as JSON null, and the unset label of each parsed point as
        // "label":null.
        points.add(null);
        assertEquals("[{\"x\":1,\"label\":null},{\"x\":2,\"label\":null},null]", mapper.serialize(points));
    }

    @Test(expected = NoSuchMapperException.class)
    public void typeWithoutMapperIsRefused() {
        // Thread has neither a built-in mapper nor a generated one, so the lookup throws.
        JsonRegistry.getMapper(Thread.class);
    }
}

/**
 * Package-private fields let the mapper in the same package read and write them directly.
 */
class Point {
    int x;
    String label;
}

/** Written as LoganSquare's processor would write it for Point. */
class Point$$JsonObjectMapper extends JsonMapper {
    @Override
    public Object parse(JsonParser parser) throws IOException {
        Point point = new Point();
        // The parser must sit on the object's START_OBJECT when parse is called. Each pass moves
        // to a field name and then to its value, until END_OBJECT.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.currentName();
            parser.nextToken();
            if (name.equals("x")) {
                point.x = parser.getIntValue();
            } else if (name.equals("label")) {
                // getValueAsString gives null for a JSON null, so "label":null reads back as null.
                point.label = parser.getValueAsString();
            }
        }
        return point;
    }

    @Override
    public void serialize(Object object, JsonGenerator generator, boolean enclose) throws IOException {
        Point point = (Point) object;
        // With enclose false only the fields are written, so a caller can place them inside an
        // object it opened itself.
        if (enclose) {
            generator.writeStartObject();
        }
        generator.writeNumberField("x", point.x);
        generator.writeStringField("label", point.label);
        if (enclose) {
            generator.writeEndObject();
        }
    }
}
