/*
 * Stores readings around DAY, then checks the missing-day list, lookups by day and two range
 * deletes on ReadingRepository.
 */
package org.telsafen.telsafen.repository2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.util.CalendarDate;

import java.util.ArrayList;
import java.util.Date;

public class ReadingRepositoryTest extends AppTestCase {
    private static final CalendarDate DAY = new CalendarDate("ddMMyyyy", "24122026");

    @Test
    public void missingDaysLookupsAndRangeDeletes() {
        ReadingRepository repo = new ReadingRepository();
        repo.saveReading(new Reading(DAY.getDate(), "{}"));
        repo.saveReading(new Reading(DAY.plusDays(2).getDate(), "{}"));
        repo.saveReading(new Reading(DAY.plusDays(2).getDate(), "{\"again\":1}")); // replaces the day's row

        // The span DAY to DAY+2 includes both ends; DAY and DAY+2 are stored, so DAY+1 is the one
        // missing day.
        ArrayList<ReadingInfo> missing = repo.getMissingReadings(DAY, DAY.plusDays(2), "Asia/Saigon", 1);
        assertEquals(1, missing.size());
        assertEquals(DAY.plusDays(1).getDate(), missing.get(0).getDate().getDate());
        assertNull(repo.findReading(DAY.plusDays(1)));
        assertNotNull("without today's reading any stored one is shown", repo.findReading(null));

        repo.saveReading(new Reading(DAY.plusDays(1).getDate(), "{}"));
        // With all three days stored, the answer is null, not an empty list.
        assertNull(repo.getMissingReadings(DAY, DAY.plusDays(2), "Asia/Saigon", 1));

        // Keeps DAY+1 and DAY+2, so the DAY row is removed.
        repo.deleteRange(DAY.plusDays(1), DAY.plusDays(2));
        assertArrayEquals(new Date[]{DAY.plusDays(1).getDate(), DAY.plusDays(2).getDate()}, repo.getDateRange());
        // With no end, only rows before DAY+2 go; the row left holds the content from that day's
        // second save.
        repo.deleteRange(DAY.plusDays(2), null);
        assertEquals(1, repo.getAllSortedByDate().size());
        assertEquals("{\"again\":1}", repo.getAllSortedByDate().get(0).getContent());
    }
}
