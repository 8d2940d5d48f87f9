/*
 * Holds one search hit: a citation string, its content text and the BibleInfo describing where it
 * is. The BibleInfo is copied at construction and cannot be replaced afterwards.
 */
package org.telsafen.telsafen.model.dto;

/**
 * Bible search result
 */

public class BibleSearchResult {

    private final BibleInfo citationInfo;

    public BibleSearchResult(BibleInfo citationInfo) {
        // Copies the given info so later edits to the caller's object do not change this result;
        // citationInfo must not be null.
        this.citationInfo = new BibleInfo(citationInfo);
    }

    public String getCitation() {
        return citation;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public BibleInfo getCitationInfo() {
        return citationInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String citation;
    private String content;

}
