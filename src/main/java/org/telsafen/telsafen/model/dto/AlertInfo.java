/*
 * A Gson-read alert with a title, content, timestamp and type. The "datetime" and "type" JSON
 * values pass through custom adapters into CalendarDate and AlertType. The getters are read-only,
 * so Gson fills the fields directly.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.model.component.enumerator.AlertType;
import org.telsafen.telsafen.model.component.retrofit_adapter.AlertTypeAdapter;
import org.telsafen.telsafen.model.component.retrofit_adapter.StringDateTimeAdapter;

/**
 * Alert info
 */
public class AlertInfo {

    public String getContent() {
        return content;
    }

    @Expose
    @SerializedName("content")
    private String content;

    public CalendarDate getDate() {
        return date;
    }

    /**
     * The JSON key is "datetime", not "date". StringDateTimeAdapter turns the string into a
     * CalendarDate, and the field stays null when the key is absent.
     */
    @Expose
    @SerializedName("datetime")
    @JsonAdapter(StringDateTimeAdapter.class)
    private CalendarDate date = null;

    public String getTitle() {
        return title;
    }

    @Expose
    @SerializedName("title")
    private String title;

    public AlertType getType() {
        return type;
    }

    /**
     * AlertTypeAdapter converts the raw JSON "type" value into the AlertType enum.
     */
    @Expose
    @SerializedName("type")
    @JsonAdapter(AlertTypeAdapter.class)
    private AlertType type;
}
