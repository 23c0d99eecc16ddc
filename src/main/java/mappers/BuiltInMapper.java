/*
 * One JsonMapper class for all built-in types, switching on kind in both parse and serialize;
 * lists and maps of kinds 4 and 6 go through the mapper that JsonRegistry returns for
 * Object.class.
 */
package mappers;

import app.json.JsonMapper;
import app.json.JsonRegistry;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The mappers JsonRegistry registers up front, one kind each: 0 Boolean, 1 Double, 2 Float,
 * 3 Integer, 4 List, 5 Long, 6 Map, 7 Object (any JSON value), 8 String. A JSON null reads as null.
 */
public final class BuiltInMapper extends JsonMapper {
    public final int kind;

    public BuiltInMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object parse(JsonParser parser) throws IOException {
        // The parser must already sit on the value's token; parse reads currentToken and, for the
        // scalar kinds, never advances.
        JsonToken token = parser.currentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        switch (kind) {
            case 0: return parser.getBooleanValue();
            case 1: return parser.getDoubleValue();
            case 2: return parser.getFloatValue();
            case 3: return parser.getIntValue();
            case 4: return JsonRegistry.getMapper(Object.class).parseList(parser);
            case 5: return parser.getLongValue();
            case 6: return JsonRegistry.getMapper(Object.class).parseMap(parser);
            // getValueAsString turns a number or boolean into its text, so a JSON 5 reads as "5",
            // while an object or array gives null.
            case 8: return parser.getValueAsString();
            // Kind 7 and any unknown kind choose the type from the token, so a JSON 3 comes back
            // as a Long and 3.5 as a Double, never as an Integer or Float.
            default:
                switch (token) {
                    case START_OBJECT: return parseMap(parser);
                    case START_ARRAY: return parseList(parser);
                    case VALUE_TRUE: case VALUE_FALSE: return parser.getBooleanValue();
                    case VALUE_NUMBER_INT: return parser.getLongValue();
                    case VALUE_NUMBER_FLOAT: return parser.getDoubleValue();
                    case VALUE_STRING: return parser.getText();
                    default: throw new IOException("Unexpected token " + token);
                }
        }
    }

    @Override
    public void serialize(Object object, JsonGenerator generator, boolean enclose) throws IOException {
        if (object == null) {
            generator.writeNull();
            return;
        }
        switch (kind) {
            // Each cast throws ClassCastException when the value doesn't fit kind, such as an
            // Integer handed to the Long mapper.
            case 0: generator.writeBoolean((Boolean) object); break;
            case 1: generator.writeNumber((Double) object); break;
            case 2: generator.writeNumber((Float) object); break;
            case 3: generator.writeNumber((Integer) object); break;
            // The enclose flag is not passed on for lists and maps, which use the two-argument
            // serialize.
            case 4: JsonRegistry.getMapper(Object.class).serialize((List<Object>) object, generator); break;
            case 5: generator.writeNumber((Long) object); break;
            case 6: JsonRegistry.getMapper(Object.class).serialize((Map<String, Object>) object, generator); break;
            case 8: generator.writeString((String) object); break;
            default:
                // an Object value is written by the mapper of its own class
                JsonRegistry.getMapper(object.getClass()).serialize(object, generator, enclose);
        }
    }
}
