/*
 * Converts raw JSON responses into PrayerResponse and ReadingResponse objects, turning ddMMyyyy
 * strings into CalendarDate values and relative audio paths into absolute URLs against one fixed
 * base. Most keys are read without a check. JsonObject.get returns null for an absent member, so a
 * missing key ends in a NullPointerException.
 */
package org.telsafen.telsafen.repository;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dto.AudioTrack;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerFeast;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerResponse;
import org.telsafen.telsafen.model.dto.reading_response.ReadingFeast;
import org.telsafen.telsafen.model.dto.reading_response.ReadingResponse;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.UrlUtil;

class ResponseParser {

    static PrayerResponse parsePrayer(JsonObject json) {
        // A null object gives a null result; parseReading has no such check.
        if (json == null) {
            return null;
        }
        PrayerResponse prayerResponse = new PrayerResponse();
        JsonObject prayerObj;
        prayerResponse.setActivePrayer(json.get("active_prayer").getAsString());
        // daytime_hour may be JSON null, in which case it stays unset.
        if (!json.get("daytime_hour").isJsonNull()) {
            prayerResponse.setDaytimeHour(json.get("daytime_hour").getAsString());
        }
        prayerResponse.setToday(new CalendarDate("ddMMyyyy", json.get("today").getAsString()));
        prayerResponse.setSelectedDate(new CalendarDate("ddMMyyyy", json.get("selected_date").getAsString()));

        JsonArray jsonArr = json.get("feasts_list").getAsJsonArray();
        // An empty feasts_list leaves both the feast list and the text list unset.
        if (jsonArr.size() > 0) {
            ArrayList<String> displayTextList = new ArrayList<>();
            ArrayList<PrayerFeast> prayerFeastList = new ArrayList<>();
            for (JsonElement feastElement : jsonArr) {
                PrayerFeast prayerFeast;
                JsonObject feastObj = feastElement.getAsJsonObject();
                displayTextList.add(feastObj.get("display_text").getAsString());
                prayerFeast = new PrayerFeast();
                prayerFeast.setDateInfo(feastObj.get("date_info").getAsJsonObject());
                prayerFeast.setOptions(feastObj.get("options").getAsJsonObject());
                // A single prayer object contributes only its night member, which must itself be
                // an object; an array contributes every element unchanged.
                if (!(feastObj.get("prayer") instanceof JsonArray)) {
                    prayerObj = feastObj.get("prayer").getAsJsonObject();
                    prayerFeast.getPrayers().add(prayerObj.get("night").getAsJsonObject());
                }
                else {
                    // Feast types are collected only when there are two or more prayers; with
                    // exactly one, setFeastType is not called.
                    if (feastObj.get("prayer").getAsJsonArray().size() > 1) {
                        prayerFeast.setFeastType(new ArrayList<>());
                    }
                    for (JsonElement prayer : feastObj.get("prayer").getAsJsonArray()) {
                        prayerObj = prayer.getAsJsonObject();
                        prayerFeast.getPrayers().add(prayerObj);
                        if (prayerFeast.getFeastType() != null) {
                            prayerFeast.getFeastType().add(prayerObj.get("feast_type").getAsString());
                        }
                    }
                }
                if (!feastObj.get("audio").isJsonNull()) {
                    // Each feast's audio path is resolved against the fixed base URL.
                    prayerFeast.setAudioUrl(UrlUtil.resolveUrl("https://liturgy.example/", feastObj.get("audio").getAsString()));
                }

                prayerFeastList.add(prayerFeast);
            }

            prayerResponse.setFeastList(prayerFeastList);
            // The display texts are kept only when there are at least two feasts, as with
            // setFeastList in parseReading.
            if (displayTextList.size() > 1) {
                prayerResponse.setFeastTextList(displayTextList);
            }

        }
        return prayerResponse;
    }

    static ReadingResponse parseReading(JsonObject json) {
        ReadingResponse readingResponse = new ReadingResponse();
        ArrayList<ReadingFeast> massReadingList;
        ArrayList<AudioTrack> audioList;
        ReadingFeast readingFeast;
        // Without a mass_reading array the result is returned empty, with neither dates nor
        // readings set.
        if (json.get("mass_reading") instanceof JsonArray) {
            massReadingList = new ArrayList<>();
            ArrayList<String> displayTextList = new ArrayList<>();
            Gson gson = new Gson();
            for (JsonElement feastElement : json.get("mass_reading").getAsJsonArray()) {
                JsonObject readingObj = feastElement.getAsJsonObject();
                displayTextList.add(readingObj.get("display_text").getAsString());
                // display_text, and audio_list below, are removed from the input object itself, so
                // the object stored as the reading holds only the remaining fields.
                readingObj.remove("display_text");
                audioList = null;
                if (readingObj.has("audio_list") && readingObj.get("audio_list").isJsonArray()) {
                    // Each track gets its URL resolved against the base and its HTML class
                    // lowercased when present, and is rebuilt as a new AudioTrack; without an
                    // audio_list array the feast's audio list is null.
                    AudioTrack[] audioListArr = gson.fromJson(readingObj.get("audio_list"), AudioTrack[].class);
                    audioList = new ArrayList<>();
                    for (AudioTrack track : audioListArr) {
                        String url = UrlUtil.resolveUrl("https://liturgy.example/", track.getUrl());
                        if (!TextUtils.isEmpty(track.getHtmlClass())) {
                            track.setHtmlClass(track.getHtmlClass().toLowerCase());
                        }
                        audioList.add(new AudioTrack(track.getTitle(), url, track.getHtmlClass()));
                    }
                    readingObj.remove("audio_list");
                }
                readingFeast = new ReadingFeast();
                readingFeast.setReading(readingObj);
                readingFeast.setAudioList(audioList);
                massReadingList.add(readingFeast);
            }

            // The list is empty only for an empty mass_reading array, which leaves massReading
            // unset.
            if (!massReadingList.isEmpty()) {
                readingResponse.setMassReading(massReadingList);
            }
            if (displayTextList.size() > 1) {
                readingResponse.setFeastList(displayTextList);
            }
            // Both dates are required here even when the array is empty.
            readingResponse.setSelectedDate(new CalendarDate("ddMMyyyy", json.get("selected_date").getAsString()));
            readingResponse.setToday(new CalendarDate("ddMMyyyy", json.get("today").getAsString()));
        }
        return readingResponse;
    }
}
