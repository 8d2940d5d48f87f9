package org.telsafen.telsafen.model.component.retrofit_adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter that stores booleans as integers: true is written as 1, false as 0, and any
 * positive number reads as true.
 */
public class IntBoolAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json,
                               Type typeOfT,
                               JsonDeserializationContext context) {
        // Only values above zero count as true, so 0 and negatives such as -1 read as false; a
        // non-numeric string makes getAsInt throw NumberFormatException.
        return json.getAsInt() > 0;
    }

    @Override
    public JsonElement serialize(Boolean src,
                                  Type typeOfSrc,
                                  JsonSerializationContext context) {
        // A null Boolean is written as 0, the same as false.
        return new JsonPrimitive(src != null && src ? 1 : 0);
    }
}
