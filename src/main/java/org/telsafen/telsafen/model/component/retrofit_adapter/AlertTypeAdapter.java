/*
 * Gson adapter that reads and writes an AlertType as its lowercase string code, so the JSON
 * carries "warning" rather than the constant name WARNING.
 */
package org.telsafen.telsafen.model.component.retrofit_adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.telsafen.telsafen.model.component.enumerator.AlertType;

public class AlertTypeAdapter implements JsonDeserializer<AlertType>, JsonSerializer<AlertType> {

    @Override
    public AlertType deserialize(JsonElement json,
                                 Type typeOfT,
                                 JsonDeserializationContext context) {
        // An unrecognised code deserializes to null instead of raising an error.
        return AlertType.getTypeByCode(json.getAsString());
    }

    @Override
    public JsonElement serialize(AlertType src,
                                  Type typeOfSrc,
                                  JsonSerializationContext context) {
        // Null stays null; otherwise the code is written, e.g. DANGER becomes "danger".
        return src == null ? null : new JsonPrimitive(src.getCode());
    }
}
