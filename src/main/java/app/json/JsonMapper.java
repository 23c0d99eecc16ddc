/*
 * Base class for mappers that read and write JSON with Jackson's streaming parser and generator.
 * Subclasses provide parse(JsonParser) and serialize(Object, JsonGenerator, boolean), and the
 * other overloads funnel into those two. Input overloads create a parser from the shared
 * JsonRegistry factory, advance it to the first token and delegate. The list and map readers call
 * parse once per element, with the parser on that element's first token. Output overloads write to
 * a StringWriter or a stream through a fresh generator and close it afterwards to flush the
 * output.
 */
package app.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class JsonMapper {
   /**
    * parseList and parseMap call nextToken right after this returns to reach the next element or
    * the closing token. An implementation must therefore leave the parser on the last token of the
    * value it read.
    */
   public abstract Object parse(JsonParser parser) throws IOException;

   /**
    * Every caller in this class passes true for enclose.
    */
   public abstract void serialize(Object object, JsonGenerator generator, boolean enclose) throws IOException;

   /**
    * Each input overload calls nextToken once on the fresh parser before delegating. The JsonParser
    * readers therefore begin from the state that call leaves.
    */
   public Object parse(InputStream stream) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(stream)).nextToken();
      return this.parse(parser);
   }

   public List<Object> parseList(InputStream stream) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(stream)).nextToken();
      return this.parseList(parser);
   }

   public Map<String, Object> parseMap(InputStream stream) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(stream)).nextToken();
      return this.parseMap(parser);
   }

   public Object parse(char[] chars) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(chars)).nextToken();
      return this.parse(parser);
   }

   public List<Object> parseList(char[] chars) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(chars)).nextToken();
      return this.parseList(parser);
   }

   public Map<String, Object> parseMap(char[] chars) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(chars)).nextToken();
      return this.parseMap(parser);
   }

   public Object parse(String json) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(json)).nextToken();
      return this.parse(parser);
   }

   public List<Object> parseList(String json) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(json)).nextToken();
      return this.parseList(parser);
   }

   public Map<String, Object> parseMap(String json) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(json)).nextToken();
      return this.parseMap(parser);
   }

   public Object parse(byte[] bytes) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(bytes)).nextToken();
      return this.parse(parser);
   }

   public List<Object> parseList(byte[] bytes) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(bytes)).nextToken();
      return this.parseList(parser);
   }

   public Map<String, Object> parseMap(byte[] bytes) throws IOException {
      JsonParser parser;
      (parser = JsonRegistry.jsonFactory.createParser(bytes)).nextToken();
      return this.parseMap(parser);
   }

   /**
    * Expects the parser on START_ARRAY and otherwise returns an empty list without consuming
    * anything. Example: [1,null,2] calls parse three times, including once on the VALUE_NULL
    * token, so the subclass decides what a null element becomes.
    */
   public List<Object> parseList(JsonParser parser) throws IOException {
      ArrayList list = new ArrayList();
      if (parser.currentToken() == JsonToken.START_ARRAY) {
         while(parser.nextToken() != JsonToken.END_ARRAY) {
            list.add(this.parse(parser));
         }
      }

      return list;
   }

   /**
    * Assumes the parser sits on START_OBJECT, which the input overloads leave it on for an object,
    * and does not check it. It reads name and value pairs until END_OBJECT. A JSON null is stored
    * as null without calling parse, and a repeated name keeps its last value because HashMap.put
    * replaces.
    */
   public Map<String, Object> parseMap(JsonParser parser) throws IOException {
      HashMap map = new HashMap();

      while(parser.nextToken() != JsonToken.END_OBJECT) {
         String name = parser.currentName();
         parser.nextToken();
         if (parser.currentToken() == JsonToken.VALUE_NULL) {
            map.put(name, null);
         } else {
            map.put(name, this.parse(parser));
         }
      }

      return map;
   }

   public String serialize(Object object) throws IOException {
      StringWriter writer;
      // Closing the generator flushes its buffered output into the writer, so the text is read
      // from the writer only after close.
      JsonGenerator generator = JsonRegistry.jsonFactory.createGenerator(writer = new StringWriter());
      this.serialize(object, generator, true);
      generator.close();
      return writer.toString();
   }

   public void serialize(Object object, OutputStream stream) throws IOException {
      JsonGenerator generator = JsonRegistry.jsonFactory.createGenerator(stream);
      this.serialize(object, generator, true);
      generator.close();
   }

   /**
    * Java picks this over serialize(Object) only when the argument's static type is List<Object>;
    * other static types go to the subclass's serialize.
    */
   public String serialize(List<Object> list) throws IOException {
      StringWriter writer;
      JsonGenerator generator = JsonRegistry.jsonFactory.createGenerator(writer = new StringWriter());
      this.serialize(list, generator);
      generator.close();
      return writer.toString();
   }

   public void serialize(List<Object> list, OutputStream stream) throws IOException {
      JsonGenerator generator = JsonRegistry.jsonFactory.createGenerator(stream);
      this.serialize(list, generator);
      generator.close();
   }

   /**
    * Items keep list order. Null items go to writeNull instead of serialize, so subclasses never receive
    * null.
    */
   public void serialize(List<Object> list, JsonGenerator generator) throws IOException {
      generator.writeStartArray();
      Iterator items = list.iterator();

      while(items.hasNext()) {
         Object item;
         if ((item = items.next()) != null) {
            this.serialize(item, generator, true);
         } else {
            generator.writeNull();
         }
      }

      generator.writeEndArray();
   }

   /**
    * As with the list overload, this is picked only when the static argument type is Map<String,
    * Object>.
    */
   public String serialize(Map<String, Object> map) throws IOException {
      StringWriter writer;
      JsonGenerator generator = JsonRegistry.jsonFactory.createGenerator(writer = new StringWriter());
      this.serialize(map, generator);
      generator.close();
      return writer.toString();
   }

   public void serialize(Map<String, Object> map, OutputStream stream) throws IOException {
      JsonGenerator generator = JsonRegistry.jsonFactory.createGenerator(stream);
      this.serialize(map, generator);
      generator.close();
   }

   /**
    * Entries follow the map's own iteration order, and keys are cast to String. Null values go to
    * writeNull instead of serialize.
    */
   public void serialize(Map<String, Object> map, JsonGenerator generator) throws IOException {
      generator.writeStartObject();
      Iterator entries = map.entrySet().iterator();

      while(entries.hasNext()) {
         Entry entry = (Entry)entries.next();
         generator.writeFieldName((String)entry.getKey());
         if (entry.getValue() == null) {
            generator.writeNull();
         } else {
            this.serialize(entry.getValue(), generator, true);
         }
      }

      generator.writeEndObject();
   }
}
