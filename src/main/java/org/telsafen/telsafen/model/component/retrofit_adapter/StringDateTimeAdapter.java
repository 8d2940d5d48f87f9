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
 * Gson adapter for CalendarDate values that carry a time of day, using the dd/MM/yyyy HH:mm:ss
 * pattern with a 24-hour clock.
 */
public class StringDateTimeAdapter implements JsonDeserializer<CalendarDate>, JsonSerializer<CalendarDate> {

    @Override
    public CalendarDate deserialize(JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) {
        // Unlike StringDateAdapter, this passes an extra false argument to the CalendarDate
        // constructor; keep the pattern identical to the one in serialize.
        return new CalendarDate("dd/MM/yyyy HH:mm:ss", json.getAsString(), false);
    }

    @Override
    public JsonElement serialize(CalendarDate src,
                                  Type typeOfSrc,
                                  JsonSerializationContext context) {
        // Null stays null; otherwise the written text always includes seconds.
        return src == null ? null : new JsonPrimitive(src.format("dd/MM/yyyy HH:mm:ss"));
    }
}
