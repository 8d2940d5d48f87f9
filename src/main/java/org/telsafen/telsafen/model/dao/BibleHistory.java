/*
 * Stored record of a Bible text together with its BibleInfo details, which are kept in two forms:
 * as an object and as the Gson JSON string in info, which is what the DAO persists. The
 * text-and-BibleInfo constructor fills both forms. The DAO's four-argument constructor sets only
 * the JSON, and getBibleInfo parses it on first use.
 */
package org.telsafen.telsafen.model.dao;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.telsafen.telsafen.model.dto.BibleInfo;

public class BibleHistory {

    private Long id;

    private String info;

    private BibleInfo bibleInfo;

    private String text;

    private long time;

    public BibleHistory(String text, BibleInfo bibleInfo) {
        setText(text);
        setBibleInfo(bibleInfo);
    }

    private void setBibleInfo(BibleInfo bibleInfo) {
        this.bibleInfo = bibleInfo;
        // info must be refreshed whenever bibleInfo changes, because only info is written to the
        // database.
        this.info = new Gson().toJson(bibleInfo);
    }

    public BibleInfo getBibleInfo() {
        // Parses lazily, only when no object is cached and the JSON is non-empty, so a row built
        // by the four-argument constructor still yields its BibleInfo.
        if (bibleInfo == null && !TextUtils.isEmpty(info)) bibleInfo = new Gson().fromJson(info, BibleInfo.class);
        return bibleInfo;
    }

    public Long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    /**
     * Writes the same field as setTime; the name follows the added_time column.
     */
    public void setAddedTime(long addedTime) {
        this.time = addedTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
        // Parses eagerly, so passing a null info also clears bibleInfo.
        this.bibleInfo = new Gson().fromJson(info, BibleInfo.class);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public BibleHistory(Long id, String info, String text, long time) {
        this.id = id;
        this.info = info;
        this.text = text;
        this.time = time;
    }

    public BibleHistory() {
    }
}
