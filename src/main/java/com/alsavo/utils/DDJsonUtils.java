package com.alsavo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * JSON of the app config and of the server's answers, read with Gson: a key is the field name.
 * Numbers in free key/value objects keep their text (1299 stays "1299").
 */
public class DDJsonUtils {
    public static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
}
