/*
 * Plain holder for one feast and the prayers that go with it, keeping date info, options and each
 * prayer as raw Gson JSON trees.
 */
package org.telsafen.telsafen.model.dto.prayer_response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * PrayerFeast
 * <p>
 * Lưu trữ các feast, mỗi feast mang các prayer di theo
 */

public class PrayerFeast {

    private String audioUrl;
    /**
     * May be any JSON kind: object, array or primitive.
     */
    private JsonElement dateInfo;
    private ArrayList<String> feastType;
    private JsonObject options;
    /**
     * Created here, final and without a setter, so callers add prayers to the live, never-null
     * list returned by getPrayers.
     */
    private final ArrayList<JsonObject> prayers = new ArrayList<>();

    public String getAudioUrl() {
        return audioUrl;
    }

    public JsonElement getDateInfo() {
        return dateInfo;
    }

    public ArrayList<String> getFeastType() {
        return feastType;
    }

    public JsonObject getOptions() {
        return options;
    }

    public ArrayList<JsonObject> getPrayers() {
        return prayers;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDateInfo(JsonElement dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setFeastType(ArrayList<String> feastType) {
        this.feastType = feastType;
    }

    public void setOptions(JsonObject options) {
        this.options = options;
    }
}
