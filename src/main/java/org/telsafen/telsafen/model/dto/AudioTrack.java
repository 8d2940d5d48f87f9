/*
 * An audio track of display title, URL and optional key, built in code or read by Gson from
 * "display_text", "url" and "key". Both constructors route through the setters.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Audio track
 */
public class AudioTrack {

    /**
     * htmlClass stays null with this constructor.
     */
    public AudioTrack(final String title, final String url) {

        setTitle(title);
        setUrl(url);

    }

    /**
     * The key argument is stored as htmlClass, which serializes under the JSON name "key".
     */
    public AudioTrack(final String title, final String url, final String key) {

        setTitle(title);
        setUrl(url);
        setHtmlClass(key);

    }

    public String getHtmlClass() {
        return htmlClass;
    }

    public void setHtmlClass(final String htmlClass) {
        this.htmlClass = htmlClass;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * HTML audio track title
     */
    @Expose
    @SerializedName("display_text")
    private String title;

    /**
     * HTML audio track URL
     */
    @Expose
    @SerializedName("url")
    private String url;

    /**
     * HTML class key for audio track
     */
    @Expose
    @SerializedName("key")
    private String htmlClass;
}
