package org.telsafen.telsafen.model.dto.reading_response;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dto.AudioTrack;

/**
 * Response item pairing a reading body, held as a raw Gson element of type JsonElement, with its audio
 * tracks.
 */
public class ReadingFeast {
    private ArrayList<AudioTrack> audioList;
    private JsonElement reading;

    public ArrayList<AudioTrack> getAudioList() {
        return audioList;
    }

    public JsonElement getReading() {
        return reading;
    }

    public void setAudioList(ArrayList<AudioTrack> audioList) {
        this.audioList = audioList;
    }

    public void setReading(JsonElement reading) {
        this.reading = reading;
    }
}
