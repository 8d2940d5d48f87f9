package org.telsafen.telsafen.model.dto.prayer_response;

import com.google.gson.j_2;
import com.google.gson.l;

import java.util.ArrayList;

/**
 * PrayerFeast
 * <p>
 * Lưu trữ các feast, mỗi feast mang các prayer di theo
 */

public class PrayerFeast {

    private String audioUrl;
    /**
     * Holds the raw Gson value as parsed; nothing here converts it.
     */
    private j_2 dateInfo;
    private ArrayList<String> feastType;
    private l options;
    /**
     * Final and created here, so it is never null. Callers add prayers through the getter, since
     * there is no setter.
     */
    private final ArrayList<l> prayers = new ArrayList<>();

    public String getAudioUrl() {
        return audioUrl;
    }

    public j_2 getDateInfo() {
        return dateInfo;
    }

    public ArrayList<String> getFeastType() {
        return feastType;
    }

    public l getOptions() {
        return options;
    }

    public ArrayList<l> getPrayers() {
        return prayers;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDateInfo(j_2 dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setFeastType(ArrayList<String> feastType) {
        this.feastType = feastType;
    }

    public void setOptions(l options) {
        this.options = options;
    }
}
