/*
 * Exercises BibleBookRepository against the test assets: the ordered maps it returns for titles
 * and chapters, null for unknown chapters, and how setVersion changes titles and verse lists.
 */
package org.telsafen.telsafen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BibleBookRepositoryTest {

    /** The book list of each version from the assets, with the chapters and verses of the shared asset attached. */
    @Test
    public void readsBooksChaptersAndVerses() {
        Context context = RuntimeEnvironment.getApplication();
        BibleBookRepository books = new BibleBookRepository(context);
        // Titles come back in book-number order, and only books 1, 47 and 50 are present, which is
        // why book 19 is unknown below.
        assertEquals(Arrays.asList(1, 47, 50), new ArrayList<>(books.getBookTitles().keySet()));
        assertEquals("Ga", books.getBookAbbr(50));
        assertEquals(Arrays.asList("intro", "1", "2"), new ArrayList<>(books.getChapters(1).keySet()));
        assertEquals(Arrays.asList("Dẫn nhập", "Ch.1", "Ch.2"), new ArrayList<>(books.getChapters(1).values()));
        assertEquals(Arrays.asList("1", "2", "3"), books.getVerses(1, 2));
        // Book 50 has no chapter 2 in the default version, so getVerses gives null instead of an
        // empty list.
        assertNull(books.getVerses(50, 2));
        assertFalse(books.hasBook(19));

        books.setVersion(2);
        assertEquals("Phúc Âm Gio-an", books.getBookTitle(50));
        assertEquals(5, books.getVerses(50, 1).size());
        // Version 9 gives yet another title for the same book number.
        books.setVersion(9);
        assertEquals("Tin Mừng theo thánh Gio-an", books.getBookTitle(50));

        // With the false flag the repository has no chapters even for book 1.
        assertNull(new BibleBookRepository(context, false).getChapters(1));
    }
}
