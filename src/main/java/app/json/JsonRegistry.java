/*
 * Holds the shared JsonFactory and a class-keyed cache of JsonMapper instances. The static block
 * registers BuiltInMapper instances for String, Integer, Long, Float, Double, Boolean and Object.
 * List and ArrayList share one list mapper, and Map and HashMap share one map mapper. getMapper
 * returns a cached mapper, or instantiates the class named after the requested type plus
 * $$JsonObjectMapper and caches it for later calls.
 */
package app.json;

import com.bluelinelabs.logansquare.NoSuchMapperException;
import com.bluelinelabs.logansquare.typeconverters.DefaultCalendarConverter;
import com.bluelinelabs.logansquare.typeconverters.DefaultDateConverter;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mappers.BuiltInMapper;

public abstract class JsonRegistry {
   public static final ConcurrentHashMap mappers;
   public static final JsonFactory jsonFactory;

   static {
      BuiltInMapper listMapper = new BuiltInMapper(4);
      BuiltInMapper mapMapper = new BuiltInMapper(6);
      mappers = new ConcurrentHashMap();
      mappers.put(String.class, new BuiltInMapper(8));
      mappers.put(Integer.class, new BuiltInMapper(3));
      mappers.put(Long.class, new BuiltInMapper(5));
      mappers.put(Float.class, new BuiltInMapper(2));
      mappers.put(Double.class, new BuiltInMapper(1));
      mappers.put(Boolean.class, new BuiltInMapper(0));
      mappers.put(Object.class, new BuiltInMapper(7));
      mappers.put(List.class, listMapper);
      mappers.put(ArrayList.class, listMapper);
      mappers.put(Map.class, mapMapper);
      mappers.put(HashMap.class, mapMapper);
      new ConcurrentHashMap();
      SimpleArrayMap typeConverters = new SimpleArrayMap();
      typeConverters.put(Date.class, new DefaultDateConverter());
      typeConverters.put(Calendar.class, new DefaultCalendarConverter());
      jsonFactory = new JsonFactory();
   }

   /**
    * Lookup is by exact class, so a type such as LinkedList finds no entry even though List is
    * registered, and falls through to loading. If loading, instantiation or the cast fails, mapper
    * stays null and NoSuchMapperException is thrown. Two threads that miss at the same time may
    * each create a mapper; the later put replaces the earlier one in the cache.
    */
   public static JsonMapper getMapper(Class type) {
      Object mapper = mappers.get(type);
      if (mapper == null) {
         try {
            // For a type Foo this loads Foo$$JsonObjectMapper and calls its no-argument
            // constructor.
            mapper = (JsonMapper)Class.forName(type.getName() + "$$JsonObjectMapper").newInstance();
            mappers.put(type, mapper);
         } catch (java.lang.Exception e) {
            // no generated mapper for this class
         }
      }

      if (mapper == null) {
         throw new NoSuchMapperException(type);
      } else {
         return (JsonMapper)mapper;
      }
   }
}
