/*
 * Checks that BibleHistoryFragment.addHistory writes into the store that BibleHistoryRepository
 * reads, newest first and capped in number.
 */
package org.telsafen.telsafen.ui.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telsafen.telsafen.model.dao.BibleHistory;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.repository2.BibleHistoryRepository;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BibleHistoryFragmentTest {

    /**
     * Only the start chapter is set, so the passages differ by chapter number alone.
     */
    private static BibleInfo passage(int chapter) {
        BibleInfo info = new BibleInfo();
        info.setFromChap(String.valueOf(chapter));
        return info;
    }

    /** A new reading joins the entries stored before; a citation read again moves to the front; only 100 are kept. */
    @Test
    public void addsToStoredHistoryAndKeepsHundred() throws Exception {
        BibleHistoryRepository stored = new BibleHistoryRepository();
        // This entry is stored before the fragment exists; after 100 more adds it is the 101st and
        // oldest, so the cap removes it.
        stored.save(new BibleHistory("earlier", passage(0)));
        Thread.sleep(5);

        BibleHistoryFragment fragment = new BibleHistoryFragment();
        for (int i = 1; i <= 100; i++) {
            fragment.addHistory("chapter " + i, passage(i));
            // Each add gets a later time than the one before, keeping the order checked below
            // strict.
            Thread.sleep(1);
        }
        List<BibleHistory> all = stored.getAll();
        assertEquals(100, all.size());
        assertEquals("chapter 100", all.get(0).getText());
        assertEquals("chapter 1", all.get(99).getText());

        // "chapter 1" was the oldest; reading it again moves it to the front, makes "chapter 2"
        // the oldest, and keeps 100 rows.
        fragment.addHistory("chapter 1", passage(1));
        all = stored.getAll();
        assertEquals(100, all.size());
        assertEquals("chapter 1", all.get(0).getText());
        assertEquals("chapter 2", all.get(99).getText());

        // The same citation from a passage given with its end replaces the stored entry too.
        BibleInfo withEnd = passage(3);
        withEnd.setToChap("3");
        fragment.addHistory("chapter 3", withEnd);
        all = stored.getAll();
        assertEquals(100, all.size());
        // The front entry now carries the new passage's end chapter, and the count of 100 shows no
        // row was added.
        assertEquals("3", all.get(0).getBibleInfo().getToChap());
    }
}
