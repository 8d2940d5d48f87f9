/*
 * Saves three passages, saves one again, then removes entries and clears the rest, checking order
 * and counts after each step.
 */
package org.telsafen.telsafen.repository2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telsafen.telsafen.model.dao.BibleHistory;
import org.telsafen.telsafen.model.dto.BibleInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BibleHistoryRepositoryTest {

    private static BibleHistory entry(String text, int book) {
        BibleInfo info = new BibleInfo();
        info.setBookId(book);
        return new BibleHistory(text, info);
    }

    /** Newest first; saving the same passage again moves it up instead of adding a row; removal by id or by passage. */
    @Test
    public void keepsOneRowPerPassageNewestFirst() throws Exception {
        BibleHistoryRepository history = new BibleHistoryRepository();
        history.save(entry("St", 1));
        // The pauses give each save a later time, so the newest-first order does not hinge on two
        // saves landing in the same instant.
        Thread.sleep(5);
        history.save(entry("Mt", 47));
        Thread.sleep(5);
        history.save(entry("Ga", 50));
        assertEquals("Ga", history.getLatest().getText());

        Thread.sleep(5);
        // Saving "St" with book 1 again keeps three rows and moves it to the front, leaving "Mt"
        // the oldest.
        history.save(entry("St", 1));
        List<BibleHistory> all = history.getAll();
        assertEquals(3, all.size());
        assertEquals("St", all.get(0).getText());
        assertEquals("Mt", all.get(2).getText());
        // The passage info comes back from storage with its book id 47 intact.
        assertEquals(47, all.get(2).getBibleInfo().getBookId());

        // One entry is removed as loaded from getAll, the other through a newly built "Mt" entry
        // that was never loaded; only "Ga" is left.
        history.remove(all.get(0));
        history.remove(entry("Mt", 47));
        assertEquals(1, history.getAll().size());
        assertEquals("Ga", history.getLatest().getText());
        history.clearAll();
        assertFalse(history.hasAny());
    }
}
