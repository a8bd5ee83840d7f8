/*
 * Gson TypeAdapterFactory that reads and writes raw HashMap values as JSON objects. Reading runs
 * in two phases. readEntries, readValue and readList first parse the stream into an intermediate
 * tree, where an object is a Set of name/value Pairs and an array is a List. buildMap and
 * buildList then turn that tree into HashMap and ArrayList. Writing walks the map recursively and
 * hands any leaf type it doesn't know to the Gson instance passed to create. The escape table and
 * escapeJson sit outside the adapter and run on their own.
 */
package com.tencent.blackkey.utils.gson;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Handles only HashMap itself; subclasses are left to Gson. Reading builds nested HashMap and ArrayList holding
 * String, Boolean, Integer, Long or Double, with null for JSON null.
 */
public class HashMapTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Lookup table indexed by a character code below 128; a null entry means that character is
     * appended unchanged, and the static block fills in the rest.
     */
    private static final String JSON_ESCAPES[] = new String[128];

    static {
        for (int i = 0; i <= 0x1f; i++) {
            JSON_ESCAPES[i] = String.format("\\u%04x", i);
        }
        JSON_ESCAPES['"'] = "\\\"";
        JSON_ESCAPES['\\'] = "\\\\";
        JSON_ESCAPES['\t'] = "\\t";
        JSON_ESCAPES['\b'] = "\\b";
        JSON_ESCAPES['\n'] = "\\n";
        JSON_ESCAPES['\r'] = "\\r";
        JSON_ESCAPES['\f'] = "\\f";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // The comparison is on the exact class, so LinkedHashMap or any HashMap subclass gets
        // null. Null tells Gson to try its other factories.
        if (type.getRawType() != HashMap.class) {
            return null;
        }
        // The unchecked cast holds because the raw type of T was just checked to be HashMap.
        return (TypeAdapter<T>) new TypeAdapter<HashMap>() {
            @Override
            public void write(JsonWriter out, HashMap value) throws IOException {
                writeValue(out, value);
            }

            // Only String keys are written; entries with other key types are skipped. Values
            // recurse through nested HashMap and ArrayList. Leaf types are String, Double, Float,
            // Integer, Long and Boolean. Any other value is written by Gson.
            private void writeValue(JsonWriter out, Object value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else if (value instanceof HashMap) {
                    HashMap map = (HashMap) value;
                    out.beginObject();
                    if (map.keySet() != null) {
                        Iterator i = map.keySet().iterator();
                        while (i.hasNext()) {
                            Object key = i.next();
                            // An entry whose key is not a String is dropped together with its
                            // value, so the written object can have fewer members than the map.
                            if (key instanceof String) {
                                out.name((String) key);
                                writeValue(out, map.get(key));
                            }
                        }
                    }
                    out.endObject();
                } else if (value instanceof ArrayList) {
                    out.beginArray();
                    for (int i = 0; i < ((ArrayList) value).size(); i++) {
                        writeValue(out, ((ArrayList) value).get(i));
                    }
                    out.endArray();
                } else if (value instanceof String) {
                    out.value((String) value);
                } else if (value instanceof Double) {
                    out.value((Double) value);
                } else if (value instanceof Float) {
                    out.value((Float) value);
                } else if (value instanceof Integer) {
                    out.value((Integer) value);
                } else if (value instanceof Long) {
                    out.value((Long) value);
                } else if (value instanceof Boolean) {
                    out.value(((Boolean) value).booleanValue() ? Boolean.TRUE : Boolean.FALSE);
                } else {
                    // Uses the runtime class, so Gson picks the adapter for the actual object. A
                    // nested HashMap never gets here because the branch above catches it first.
                    gson.toJson(value, value.getClass(), out);
                }
            }

            @Override
            public HashMap read(JsonReader in) throws IOException {
                // The top-level value must be an object or null. An array or a primitive throws
                // IOException naming the JSON path.
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case BEGIN_OBJECT:
                        // Phase one parses the whole object into Pairs, and phase two converts
                        // those Pairs into a HashMap.
                        Set<Pair<String, Object>> entrySet = readEntries(in);
                        return buildMap(entrySet);
                    default:
                        throw new IOException("expecting object: " + in.getPath());
                }
            }

            // A Set value becomes a child HashMap and a List value becomes an ArrayList;
            // everything else, including null, is put as it is. Pairs equal in both name and value
            // collapse in the HashSet. If a name repeats with different values, both Pairs stay,
            // and whichever put comes last in the set's iteration order decides the stored value.
            private HashMap buildMap(Set<Pair<String, Object>> entrySet) throws IOException {
                HashMap map = new HashMap();
                for (Pair<String, Object> pair : entrySet) {
                    String name = pair.first;
                    Object value = pair.second;
                    if (value instanceof Set) {
                        HashMap childMap = buildMap((Set<Pair<String, Object>>) value);
                        if (childMap != null) {
                            map.put(name, childMap);
                        }
                    } else if (value instanceof List) {
                        ArrayList list = buildList((List) value);
                        if (list != null) {
                            map.put(name, list);
                        }
                    } else {
                        map.put(name, value);
                    }
                }
                return map;
            }

            // Rebuilds the list element by element, keeping order and nulls and recursing into
            // nested Sets and Lists. Any element type outside the accepted ones, such as a Float,
            // throws IOException.
            private ArrayList buildList(List value) throws IOException {
                ArrayList list = new ArrayList();
                for (int i = 0; i < value.size(); i++) {
                    Object object = value.get(i);
                    if (object instanceof String) {
                        list.add((String) object);
                    } else if (object instanceof Boolean) {
                        list.add(((Boolean) object).booleanValue() ? Boolean.TRUE : Boolean.FALSE);
                    } else if (object instanceof Integer) {
                        list.add((Integer) object);
                    } else if (object instanceof Long) {
                        list.add((Long) object);
                    } else if (object instanceof Double) {
                        list.add((Double) object);
                    } else if (object instanceof Set) {
                        HashMap hashMap = buildMap((Set<Pair<String, Object>>) object);
                        if(hashMap != null) {
                            list.add(hashMap);
                        }
                    } else if (object instanceof List) {
                        ArrayList arrayList = buildList((List) object);
                        if(arrayList != null) {
                            list.add(arrayList);
                        }
                    } else if (object == null) {
                        list.add(null);
                    } else {
                        throw new IOException("Illegal key, value: " + object);
                    }
                }
                return list;
            }

            // Consumes tokens from BEGIN_OBJECT through END_OBJECT, and readValue may recurse into
            // nested objects and arrays. Member order is not kept because the Pairs go into a
            // HashSet.
            private Set<Pair<String, Object>> readEntries(JsonReader in) throws IOException {
                Set<Pair<String, Object>>  entrySet = new HashSet<Pair<String, Object>>();
                in.beginObject();
                while (in.peek() != JsonToken.END_OBJECT) {
                    switch (in.peek()) {
                        case NAME:
                            String name = in.nextName();
                            Object value = readValue(in);
                            // The name is stored as read, so a key holding a tab keeps the tab.
                            entrySet.add(new Pair<String, Object>(name, value));
                            break;
                        case END_OBJECT:
                            break;
                        default:
                            throw new IOException("expecting object: " + in.getPath());
                    }
                }
                in.endObject();
                return entrySet;
            }

            // Returns only intermediate types: null, a Set for an object, a List for an array,
            // Boolean, Integer, Long, Double or String.
            private Object readValue(JsonReader in) throws IOException {
                Object value = null;
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case BEGIN_OBJECT:
                        return readEntries(in);
                    case BEGIN_ARRAY:
                        return readList(in);
                    case BOOLEAN:
                        return in.nextBoolean() ? Boolean.TRUE : Boolean.FALSE;
                    case NUMBER:
                        // The number is read as text so its boxed type can follow its exact
                        // spelling. "42" parses to l=42, and Long.toString gives back "42", so it
                        // becomes Integer 42. "3000000000" also matches but lies outside int, so
                        // it becomes Long. "1.5" fails parseLong and leaves l=0; "0" is not "1.5",
                        // so it becomes Double 1.5. "-0" becomes Double -0.0, and
                        // 9223372036854775808 overflows long, so it becomes a Double.
                        String number = in.nextString();
                        double d = Double.NaN;
                        try {
                            d = Double.parseDouble(number);
                        } catch (Throwable t) {
                        }
                        long l = 0;
                        try {
                            l = Long.parseLong(number);
                        } catch (Throwable t) {
                        }
                        boolean intAsLong = Long.toString(l).equals(number);
                        if (!intAsLong) {
                            value = d;
                        } else {
                            // A value that fits in 32 bits is narrowed to Integer, so callers see
                            // Integer for small whole numbers and Long only beyond the int range.
                            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                                value = (int) l;
                            } else {
                                value = l;
                            }
                        }
                        return value;
                    case STRING:
                        return in.nextString();
                    default:
                        // Any other token, such as END_ARRAY where a value is expected, throws
                        // IOException with the path.
                        throw new IOException("expecting value: " + in.getPath());
                }
            }

            @SuppressWarnings("rawtypes")
            private List readList(JsonReader in) throws IOException {
                List list = new ArrayList();
                in.beginArray();
                while (in.peek() != JsonToken.END_ARRAY) {
                    list.add(readValue(in));
                }
                in.endArray();
                return list;
            }
        };
    }

    /**
     * Escapes the characters below 128 that have an entry in JSON_ESCAPES, plus U+2028 and U+2029,
     * the Unicode line and paragraph separators. Every other character is copied unchanged, so a"b
     * becomes a\"b.
     */
    private String escapeJson(String content) {
        String[] replacements = JSON_ESCAPES;
        // Escape less than 0x80; append the rest.
        StringBuffer sb = new StringBuffer();

        int length = content.length();
        for (int i = 0; i < length; i++) {
            char c = content.charAt(i);
            String replacement;
            // This check keeps the table index within its 128 entries.
            if (c < 128) {
                replacement = replacements[c];
                if (replacement == null) {
                    sb.append(c);
                } else {
                    sb.append(replacement);
                }
            } else if (c == '\u2028') {
                sb.append("\\u2028");
            } else if (c == '\u2029') {
                sb.append("\\u2029");
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
