package org.telsafen.telsafen.model.dto.reading_response;

import com.google.gson.j_2;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dto.AudioTrack;

/**
 * Response item pairing a reading body, held as a raw Gson element of type j_2, with its audio
 * tracks.
 */
public class ReadingFeast {
    private ArrayList<AudioTrack> audioList;
    private j_2 reading;

    public ArrayList<AudioTrack> getAudioList() {
        return audioList;
    }

    public j_2 getReading() {
        return reading;
    }

    public void setAudioList(ArrayList<AudioTrack> audioList) {
        this.audioList = audioList;
    }

    public void setReading(j_2 reading) {
        this.reading = reading;
    }
}
