/*
 * Describes a Bible citation: version, book id, title, abbreviation, chapter and verse range,
 * intro flag and location, exchanged as JSON through Gson. The constructors enforce one rule: when
 * the entry is an introduction rather than a book, all four chapter and verse bounds are null.
 * Setters can later break that rule, since setIntro leaves the bounds untouched. Chapters and
 * verses are strings, not numbers.
 */
package org.telsafen.telsafen.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.telsafen.telsafen.model.component.retrofit_adapter.IntBoolAdapter;
import org.telsafen.telsafen.model.dto.bible.book.BibleBook;

/**
 * Bible's info
 */
public class BibleInfo {

    /**
     * Reads the field named version; the accessor pair is getBibleVersion and setBibleVersion.
     */
    public int getBibleVersion() {
        return version;
    }

    public String getBookAbbr() {
        return bookAbbr;
    }

    public void setBookAbbr(final String bookAbbr) {
        this.bookAbbr = bookAbbr;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(final int bookId) {
        this.bookId = bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(final String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getFromChap() {
        return fromChap;
    }

    public void setFromChap(final String fromChap) {
        this.fromChap = fromChap;
    }

    public String getFromVerse() {
        return fromVerse;
    }

    public void setFromVerse(final String fromVerse) {
        this.fromVerse = fromVerse;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    public String getToChap() {
        return toChap;
    }

    public void setToChap(final String toChap) {
        this.toChap = toChap;
    }

    public String getToVerse() {
        return toVerse;
    }

    public void setToVerse(final String toVerse) {
        this.toVerse = toVerse;
    }

    public boolean isIntro() {
        return isIntro;
    }

    /**
     * Changes only the flag; existing chapter and verse bounds are not cleared.
     */
    public void setIntro(final boolean introduction) {
        isIntro = introduction;
    }

    public void setBibleVersion(int version) {
        this.version = version;
    }

    /**
     * Bible version
     */
    @Expose
    @SerializedName("version")
    private int version;

    /**
     * Bible book ID
     */
    @Expose
    @SerializedName("book")
    private int bookId;

    /**
     * Is introduction?
     */
    @Expose
    @JsonAdapter(IntBoolAdapter.class)
    @SerializedName("is_intro")
    private boolean isIntro = false;

    /**
     * Bible book title
     */
    @Expose
    @SerializedName("book_title")
    private String bookTitle;

    /**
     * Bible book abbreviation
     */
    @Expose
    @SerializedName("book_abbr")
    private String bookAbbr;

    /**
     * From chapter
     */
    @Expose
    @SerializedName("from_chapter")
    private String fromChap;

    /**
     * To chapter
     */
    @Expose
    @SerializedName("to_chapter")
    private String toChap;

    /**
     * From verse
     */
    @Expose
    @SerializedName("from_verse")
    private String fromVerse;

    /**
     * To verse
     */
    @Expose
    @SerializedName("to_verse")
    private String toVerse;

    /**
     * Location
     */
    @Expose
    @SerializedName("location")
    private String location;

    /**
     * location is never set here and stays null. With a null bibleBook, bookId stays 0, the titles
     * stay null and isIntro stays false, so the given range is kept.
     */
    public BibleInfo(int version, BibleBook bibleBook, String fromChap, String toChap, String fromVerse, String toVerse) {
        this.version = version;
        if (bibleBook != null) {
            bookId = bibleBook.getId();
            bookAbbr = bibleBook.getAbbr();
            bookTitle = bibleBook.getTitle();
            // A BibleBook that is not a book, per isBook(), is treated as the introduction entry.
            isIntro = !bibleBook.isBook();
        }
        // For an intro, the passed range is discarded. For example, chapters "1"–"2" become
        // all-null bounds.
        if (isIntro) {
            this.fromChap = null;
            this.toChap = null;
            this.fromVerse = null;
            this.toVerse = null;
        } else {
            this.fromChap = fromChap;
            this.toChap = toChap;
            this.fromVerse = fromVerse;
            this.toVerse = toVerse;
        }

    }

    /**
     * Constructor
     * @param other BibleInfo
     */
    public BibleInfo(BibleInfo other) {
        // Field-by-field copy through the getters, including location. Strings are immutable, so
        // the result shares no mutable state with other. other must not be null.
        version = other.getBibleVersion();
        bookId = other.getBookId();
        bookAbbr = other.getBookAbbr();
        bookTitle = other.getBookTitle();
        isIntro = other.isIntro();
        fromChap = other.getFromChap();
        toChap = other.getToChap();
        fromVerse = other.getFromVerse();
        toVerse = other.getToVerse();
        location = other.getLocation();
    }

    /**
     * Default citation: version 1, book 1, introduction, with no range. Titles and location stay
     * null.
     */
    public BibleInfo() {
        version = 1;
        bookId = 1;
        isIntro = true; // Introduction
        fromChap = null; // From null chapter
        toChap = null; // To null chapter
        fromVerse = null; // From null verse
        toVerse = null; // To null verse
    }
}
