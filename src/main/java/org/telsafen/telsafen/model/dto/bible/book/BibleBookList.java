package org.telsafen.telsafen.model.dto.bible.book;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * BibleBookList class
 * <p>
 * Chứa các model bible books
 */
public class BibleBookList {

    /**
     * Filled by Gson from "books"; it stays null if that key is absent, which isEmpty treats the
     * same as an empty list.
     */
    @SerializedName("books")
    private ArrayList<BibleBook> bookList = null;

    public BibleBookList() {
    }

    public BibleBook getBookAt(int index) {
        // count() guards against a null list. A negative index is not checked, so it reaches
        // ArrayList.get and throws.
        return (index < count()) ? bookList.get(index) : null;
    }

    /**
     * Lấy id của sách
     *
     * @param index vị trí của sách
     * @return id của sách, hoặc -1 nếu không có
     */
    public int getBookIdAt(int index) {
        BibleBook book = getBookAt(index);
        return book != null ? book.getId() : -1;
    }

    /**
     * Số lượng các sách của bible
     *
     * @return số lượng sách
     */
    public int count() {
        return isEmpty() ? 0 : bookList.size();
    }

    public boolean isEmpty() {
        return bookList == null || bookList.isEmpty();
    }

    public Iterator<BibleBook> getIterator() {
        // Throws NullPointerException if no books were loaded; check isEmpty first.
        return bookList.iterator();
    }

    /**
     * Thiết lập thông tin chap -> verse cho sách với vị trí
     *
     * @param index     vị trí sách
     * @param chapVerse thông tin chap -> verse của sách
     */
    public void setChapterVerse(int index, SparseArray<ArrayList<String>> chapVerse) {
        // An index past the end is silently ignored.
        if(index < count()) {
            bookList.get(index).setChapterVerse(chapVerse);
        }
    }
}
