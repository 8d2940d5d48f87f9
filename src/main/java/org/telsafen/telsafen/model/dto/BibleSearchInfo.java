/*
 * Request body for a Bible text search, holding version, keyword, book ids, page, a new-search
 * flag and a search type, serialized by Gson under the snake_case names. All fields are final and
 * set once in the constructor, so one instance describes one request.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Bible search info
 */

public class BibleSearchInfo {

    /**
     * books must not be null; the ArrayList copy constructor throws on null. page is boxed and may
     * be null.
     */
    public BibleSearchInfo(int version, String keyword, ArrayList<Integer> books, Integer page, boolean newSearch, int searchType) {
        this.version = version;
        this.keyword = keyword;
        // Copies the list so later changes to the caller's list do not alter a built request.
        this.books = new ArrayList<>(books);
        this.page = page;
        this.newSearch = newSearch;
        this.searchType = searchType;
    }

    /**
     * Bible version
     */
    @Expose
    @SerializedName("version")
    final int version;

    /**
     * Search string
     */
    @Expose
    @SerializedName("keyword")
    final String keyword;

    /**
     *  Location for search
     */
    @Expose
    @SerializedName("books")
    final ArrayList<Integer> books;

    /**
     * Search page
     */
    @Expose
    @SerializedName("page")
    final Integer page;

    /**
     * New search request?
     */
    @Expose
    @SerializedName("new_search")
    final boolean newSearch;

    /**
     * Search type
     */
    @Expose
    @SerializedName("search_type")
    final int searchType;
}
