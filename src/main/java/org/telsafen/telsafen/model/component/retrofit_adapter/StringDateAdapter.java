package org.telsafen.telsafen.model.component.retrofit_adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.telsafen.telsafen.util.CalendarDate;

/**
 * Gson adapter that converts CalendarDate to and from a compact ddMMyyyy string: a two-digit day,
 * a two-digit month and a four-digit year with no separators.
 */
public class StringDateAdapter implements JsonDeserializer<CalendarDate>, JsonSerializer<CalendarDate> {

    @Override
    public CalendarDate deserialize(JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) {
        // The pattern must match the one in serialize, so that values written here can be read
        // back the same way.
        return new CalendarDate("ddMMyyyy", json.getAsString());
    }

    @Override
    public JsonElement serialize(CalendarDate src,
                                  Type typeOfSrc,
                                  JsonSerializationContext context) {
        // Null stays null rather than being formatted.
        return src == null ? null : new JsonPrimitive(src.format("ddMMyyyy"));
    }
}
