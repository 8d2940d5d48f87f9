/*
 * Tests BibleRepository's reference formatting, its trimming of search snippets and its server
 * calls. Formatting and snippets work on BibleInfo built from asset books and need no server. The
 * last test registers and signs in, starts each request, and polls with waitFor until an Answer
 * holds either data or an error.
 */
package org.telsafen.telsafen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.callback.ContentCallback;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.BibleSearchInfo;
import org.telsafen.telsafen.model.dto.bible.book.BibleBook;

import java.util.ArrayList;
import java.util.Arrays;

public class BibleRepositoryTest extends AppTestCase {

    /** Collects what a ContentCallback is given. */
    private static class Answer implements ContentCallback {
        JsonElement data;
        String error;

        @Override
        public void onRecordReady(JsonElement data) {
            this.data = data;
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        /**
         * Either field counts as finished, since a request ends in exactly one of the two
         * callbacks.
         */
        boolean arrived() {
            return data != null || error != null;
        }
    }

    @Test
    public void formatsReferences() {
        BibleRepository bible = new BibleRepository();
        BibleBook genesis = new BibleBookRepository(RuntimeEnvironment.getApplication()).getBook(1);
        // The version label comes before the book abbreviation; a single verse prints
        // chapter,verse, a range in one chapter adds -endVerse, and a range across chapters writes
        // both chapter,verse pairs.
        assertEquals("KT 2011 : St 1,4", bible.formatReference(new BibleInfo(1, genesis, "1", "1", "4", "4")));
        assertEquals("KT 2011 : St 1,4-5", bible.formatReference(new BibleInfo(1, genesis, "1", "1", "4", "5")));
        assertEquals("KPB : St 1,4-2,3", bible.formatReference(new BibleInfo(2, genesis, "1", "2", "4", "3")));
        // Without chapter or verses the reference stops at the abbreviation.
        assertEquals("LCCMN : St", bible.formatReference(new BibleInfo(3, genesis, null, null, null, null)));
        // The intro chapter prints a fixed prefix and the book's full title instead of the
        // abbreviation.
        assertEquals("KT 2011 : Dẫn nhập Sách Sáng Thế", bible.formatReference(new BibleInfo(1, genesis, "intro", null, null, null)));
        // Once the book flag is off, the full title replaces abbreviation and numbers, even with
        // chapter and verses given.
        genesis.setBook(false);
        assertEquals("KT 2011 : Sách Sáng Thế", bible.formatReference(new BibleInfo(1, genesis, "1", "1", "4", "4")));
    }

    @Test
    public void cutsSearchSnippetAtMatch() {
        BibleRepository bible = new BibleRepository();
        String verse = "Thiên Chúa phán: “ Hãy có ánh sáng ! ” Và ánh sáng liền có .";
        // The snippet begins at the first match, and spaces before closing punctuation are dropped
        // in every result.
        assertEquals("ánh sáng !” Và ánh sáng liền có.", bible.highlightSnippet("ánh", verse));
        // A match in the last word keeps the words from about 16 characters before it.
        assertEquals("...Và ánh sáng liền có.", bible.highlightSnippet("có.", verse));
        // Without a match the whole verse comes back, spacing tidied, with no ellipsis.
        assertEquals("Thiên Chúa phán: “Hãy có ánh sáng !” Và ánh sáng liền có.", bible.highlightSnippet("bóng tối", verse));
        // An empty query returns the verse untouched, spacing included.
        assertEquals(verse, bible.highlightSnippet("", verse));
    }

    /** The server's verses, its refusal message, and a later page of a search reach the callback as they come. */
    @Test
    public void passesVersesRefusalsAndSearchPages() {
        register("bibler", "secret1");
        signIn("bibler", "secret1");
        BibleRepository bible = new BibleRepository();

        BibleInfo reference = new BibleInfo();
        reference.setBookId(47);
        // Only the book id and a location string are set here, not separate chapter and verse
        // fields.
        reference.setLocation("\"5,3-4\"");
        Answer verses = new Answer();
        bible.fetchVerses(reference, verses);
        assertTrue(waitFor(verses::arrived));
        assertEquals(2, verses.data.getAsJsonArray().size());
        // Verse numbers arrive as strings; the two entries are the 3 to 4 range asked for.
        assertEquals("3", verses.data.getAsJsonArray().get(0).getAsJsonObject().get("verse").getAsString());

        BibleInfo missing = new BibleInfo(1, new BibleBookRepository(RuntimeEnvironment.getApplication()).getBook(47), "6", "6", "1", "2");
        Answer refused = new Answer();
        bible.fetchVerses(missing, refused);
        assertTrue(waitFor(refused::arrived));
        // A chapter the server lacks reaches onError with the server's message instead of an empty
        // record.
        assertEquals("Không tìm thấy đoạn 6,1", refused.error);

        Answer page = new Answer();
        // The answer reports page 2 of 2 with six hits, the first from book 47.
        bible.searchVerses(new BibleSearchInfo(1, "ng", new ArrayList<>(Arrays.asList(1, 47, 50)), 2, false, 1), page);
        assertTrue(waitFor(page::arrived));
        JsonObject result = page.data.getAsJsonObject();
        assertEquals(2, result.get("page").getAsInt());
        assertEquals(2, result.get("pages_count").getAsInt());
        assertEquals(6, result.getAsJsonArray("result_list").size());
        assertEquals(47, result.getAsJsonArray("result_list").get(0).getAsJsonObject().get("book").getAsInt());
    }
}
