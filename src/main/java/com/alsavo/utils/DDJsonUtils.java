package com.alsavo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON of the app config and of the server's answers, read with Gson: a key is the field name.
 * Numbers in free key/value objects keep their text (1299 stays "1299").
 */
public class DDJsonUtils {
    /**
     * LAZILY_PARSED_NUMBER keeps a number's digits; as a Double, 1299 would read back as 1299.0.
     */
    public static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    /** The bean of json, null when json is not one. */
    public static <T> T parseBean(String json, Class<T> cls) {
        try {
            // Malformed JSON or a type mismatch gives null instead of an exception.
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The list of beans of a JSON array, null when json is not one. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String json, Class<T> cls) {
        try {
            // The parameterized type keeps the element class, so the items are beans of cls rather
            // than maps.
            return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The value of key in a JSON object as text (an object or array as JSON), null when absent. */
    public static String parseJsonBykey(String json, String key) {
        try {
            // An array, a primitive or text that is not JSON fails here and gives null.
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // A string comes without its quotes; a number or boolean comes as its text.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
