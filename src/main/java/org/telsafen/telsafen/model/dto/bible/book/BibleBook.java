package org.telsafen.telsafen.model.dto.bible.book;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * BibleBook
 * <p>
 * Model class chứa data cho mỗi sách bible
 */

public class BibleBook {

    // tên chap tương ứng với chap 0
    private final static int FOREWORD_VAL = 0;
    /**
     * Label shown for chapter 0.
     */
    private final static String FOREWORD_TXT = "Lời tựa";
    // giá trị của intro (dẫn nhập)
    public final static String INTRO_VAL = "intro";
    // tên của intro (dẫn nhập)
    public final static String INTRO_TXT = "Dẫn nhập";
    // prefix cho các chap
    private final static String CHAP_PREFIX = "Ch.";
    // id của sách
    private int id;
    // tên sách
    private String title;
    // tên viết tắt
    private String abbr;
    // loại sách
    @SerializedName("book_type")
    private int bookType;
    // danh sách chap -> verse
    private SparseArray<ArrayList<String>> chapVerseMap = null;
    // map chap -> tên hiển thị của chap
    private LinkedHashMap<String, String> chapterMap = null;
    // có intro hay ko
    @SerializedName("has_intro")
    private boolean hasIntro;
    /**
     * Unlike the other serialized fields here, this one has a setter and is not set only by Gson.
     */
    @SerializedName("is_book")
    private boolean isBook;

    /**
     * Thiết lập các kí tự chuẩn cho các chapter của sách
     *
     * @param chapters thông tin chap -> verse của sách (dẫn nhập hoặc ko)
     */
    public void setChapterVerse(SparseArray<ArrayList<String>> chapters) {
        // An empty or null input clears both maps, so getChaptersMap returns null and
        // getVersesList returns null.
        if(chapters == null || chapters.size() <= 0) {
            chapVerseMap = null;
            chapterMap = null;
        } else {
            chapVerseMap = new SparseArray<>();
            chapterMap = new LinkedHashMap<>();

            // luôn luôn thêm dẫn nhập đầu tiên nếu có
            if(hasIntro) {
                // The intro is put first so it leads the insertion-ordered map.
                chapterMap.put(INTRO_VAL, INTRO_TXT);
            }

            // SparseArray keys come back in ascending order, so chapters follow the intro in
            // numeric order. For example, keys 0, 1 and 2 give "Lời tựa", "Ch.1" and "Ch.2".
            for(int i = 0; i < chapters.size(); i++) {
                int chap = chapters.keyAt(i);

                String chapKey = Integer.toString(chap);

                if(chap == FOREWORD_VAL) {
                    chapterMap.put(chapKey, FOREWORD_TXT);
                } else {
                    chapterMap.put(chapKey, CHAP_PREFIX + chapKey);
                }

                // thêm chapter vào map
                chapVerseMap.put(chap, chapters.get(chap));
            }
        }
    }

    private void setBookType(int bookType) {
        this.bookType = bookType;
    }

    private void setHasIntro(boolean hasIntro) {
        this.hasIntro = hasIntro;
    }

    public String getAbbr() {
        return abbr;
    }

    public int getBookType() {
        return bookType;
    }

    /**
     * @return map number -> 'Ch.number', etc
     */
    public LinkedHashMap<String, String> getChaptersMap() {
        return chapterMap;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBook() {
        return isBook;
    }

    /**
     * @param chapter vị trí chapter
     * @return danh sách verse của chapter, hoặc null nếu không có
     */
    public ArrayList<String> getVersesList(int chapter) {
        // Uses indexOfKey because SparseArray.get returns null for a missing key and cannot tell a
        // missing key from a stored null.
        return (chapVerseMap != null && chapVerseMap.size() > 0 && chapVerseMap.indexOfKey(chapter) >= 0) ?
                chapVerseMap.get(chapter) : null;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setBook(boolean book) {
        isBook = book;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
