/*
 * Loads a Bible version's book list from a JSON asset, indexes the books by id, and can attach
 * per-chapter verse lists from a second asset that is parsed once and kept. The lookups map a book
 * id to its list position through bookIndex and then read that book. Every lookup returns false,
 * null, or an empty string or map while no list is loaded. Both constructors load version 1, and
 * setVersion switches versions, always with verses.
 */
package org.telsafen.telsafen.repository;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.model.dto.bible.book.BibleBook;
import org.telsafen.telsafen.model.dto.bible.book.BibleBookList;
import org.telsafen.telsafen.util.AssetJsonReader;

public class BibleBookRepository {

    /**
     * -1 matches no version, so the first load always runs.
     */
    private int currentVersion = -1;
    /**
     * Maps a book id to the book's position in books; it is rebuilt on every successful load.
     */
    private SparseIntArray bookIndex;
    private BibleBookList books;
    private final Context context;
    /**
     * Book id to chapter number to verse strings, parsed once from the asset and reused across
     * versions.
     */
    private SparseArray<SparseArray<ArrayList<String>>> chapterVerses;

    public BibleBookRepository(Context context) {
        this.context = context;
        setVersion(1);
    }

    /**
     * When withVersesList is false the verse lists are skipped; a later setVersion(1) still
     * changes nothing, because loadVersion returns early on an unchanged version.
     */
    public BibleBookRepository(Context context, boolean withVersesList) {
        this.context = context;
        loadVersion(1, withVersesList);
    }

    public boolean hasBook(int id) {
        if (books == null || books.isEmpty()) {
            return false;
        }
        // A -1 default is needed because SparseIntArray.get(id) returns 0, a valid position, for
        // an absent id.
        return bookIndex.get(id, -1) >= 0;
    }

    public BibleBook getBook(int id) {
        if (books == null || books.isEmpty()) {
            return null;
        }
        return books.getBookAt(bookIndex.get(id));
    }

    public String getBookAbbr(int id) {
        if (books == null || books.isEmpty()) {
            return "";
        }
        return books.getBookAt(bookIndex.get(id)).getAbbr();
    }

    public LinkedHashMap<Integer, String> getBookTitles() {
        LinkedHashMap<Integer, String> bookTitles = new LinkedHashMap<>();
        if (books != null) {
            Iterator<BibleBook> bkIter = books.getIterator();
            BibleBook bk;
            while (bkIter.hasNext()) {
                bk = bkIter.next();
                bookTitles.put(bk.getId(), bk.getTitle());
            }
        }
        return bookTitles;
    }

    /**
     * Returns null rather than an empty iterator when no list is loaded, unlike getBookTitles,
     * which returns an empty map.
     */
    public Iterator<BibleBook> getBookIterator() {
        return books != null ? books.getIterator() : null;
    }

    public String getBookTitle(int id) {
        if (books == null || books.isEmpty()) {
            return "";
        }

        return books.getBookAt(bookIndex.get(id)).getTitle();
    }

    public LinkedHashMap<String, String> getChapters(int id) {
        if (books == null || books.isEmpty()) {
            return null;
        }
        return books.getBookAt(bookIndex.get(id)).getChaptersMap();
    }

    public ArrayList<String> getVerses(int id, int chap) {
        if (books == null || books.isEmpty()) {
            return null;
        }
        return books.getBookAt(bookIndex.get(id)).getVersesList(chap);
    }

    public boolean isBook(int id) {
        if (books == null || books.isEmpty()) {
            return false;
        }
        return books.getBookAt(bookIndex.get(id)).isBook();
    }

    public void setVersion(int bibleVersion) {
        loadVersion(bibleVersion, true);
    }

    // Loads the book list of a Bible version (version 1 if unknown) and indexes the books by id
    private void loadVersion(int bibleVersion, boolean withVerses) {
        // Reloads only on a version change. A failed or empty load leaves the books and
        // currentVersion unchanged, so the next call retries.
        if (bibleVersion != currentVersion) {
            // An unknown version falls back to 1, so currentVersion becomes 1, and a repeat call
            // with the same unknown version reloads version 1.
            if (!Liturgy.editionNames.containsKey(bibleVersion)) {
                bibleVersion = 1;
            }
            // For example, version 2 reads json/bible_books/version_2.json; Locale.US keeps the
            // digits ASCII whatever the device locale.
            String assetPath = String.format(Locale.US, "json/bible_books/version_%d.json", bibleVersion);
            BibleBookList loaded = AssetJsonReader.loadJsonAsset(context, assetPath, BibleBookList.class);
            if (loaded != null && !loaded.isEmpty()) {
                books = loaded;
                // Clearing on reload drops ids that exist only in the previous version.
                if (bookIndex == null) {
                    bookIndex = new SparseIntArray();
                }
                else {
                    bookIndex.clear();
                }
                for (int i = 0; i < books.count(); i++) {
                    bookIndex.put(books.getBookIdAt(i), i);
                }
                currentVersion = bibleVersion;
                if (withVerses) {
                    loadChapterVerses();
                }
            }
        }
    }

    /**
     * The verse asset is parsed on the first call only. The map is created before the asset is
     * read, so a missing asset leaves it empty and later calls do not retry. The asset is an
     * object keyed by book id, each value an array of objects with chap and verses; when a chapter
     * repeats, the first entry is kept.
     */
    private void loadChapterVerses() {
        if (chapterVerses == null) {
            String assetPath = "json/bible_chap_verse.json";
            chapterVerses = new SparseArray<>();
            JsonObject bookChapsVerses = AssetJsonReader.loadJsonAsset(context, assetPath, JsonObject.class);
            if (bookChapsVerses != null) {
                for (Map.Entry<String, JsonElement> bookChapVersesEntry : bookChapsVerses.entrySet()) {
                    int bookId = Integer.parseInt(bookChapVersesEntry.getKey());
                    if (chapterVerses.get(bookId, null) == null) {
                        chapterVerses.put(bookId, new SparseArray<>());
                    }
                    for (JsonElement chapVerse : bookChapVersesEntry.getValue().getAsJsonArray()) {
                        int chapNo = chapVerse.getAsJsonObject().get("chap").getAsInt();
                        if (chapterVerses.get(bookId).get(chapNo, null) == null) {
                            ArrayList<String> verseList = new ArrayList<>();
                            for (JsonElement verseObj : chapVerse.getAsJsonObject().get("verses").getAsJsonArray()) {
                                verseList.add(verseObj.getAsString());
                            }
                            chapterVerses.get(bookId).put(chapNo, verseList);
                        }
                    }
                }
            }
        }
        // Attaches each chapter map to the book at its indexed position, only for ids present in
        // both the verse asset and the current book list.
        if (books != null) {
            for (int i = 0; i < chapterVerses.size(); i++) {
                int key = chapterVerses.keyAt(i);
                int idx = bookIndex.get(key, -1);
                if (idx >= 0) {
                    books.setChapterVerse(idx, chapterVerses.get(key));
                }
            }
        }
    }
}
