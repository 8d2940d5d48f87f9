/*
 * Checks PrayerRepository's range delete and its list of sessions still missing over a span of
 * days. Rows are stored with content "{}" through the store helper, and DAY is parsed from a
 * ddMMyyyy string.
 */
package org.telsafen.telsafen.repository2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.util.CalendarDate;

import java.util.ArrayList;
import java.util.Date;

public class PrayerRepositoryTest extends AppTestCase {
    private static final CalendarDate DAY = new CalendarDate("ddMMyyyy", "24122026");

    private static void store(PrayerRepository repo, CalendarDate day, String type, String hour) {
        repo.save(new Prayer(day.getDate(), type, hour, "{}"));
    }

    @Test
    public void deleteRangeKeepsOnlyTheDaysFromStartToEnd() {
        PrayerRepository repo = new PrayerRepository();
        // Four rows, one morning prayer for each day from DAY-1 to DAY+2.
        for (int i = -1; i <= 2; i++) store(repo, DAY.plusDays(i), "morningPrayer", null);
        store(repo, DAY, "morningPrayer", null); // the same slot again replaces the row

        repo.deleteRange(DAY.plusDays(2), DAY); // reversed: nothing goes
        assertEquals(4, repo.getAllSortedByDate().size());
        // Keeps DAY and DAY+1, removing the rows for DAY-1 and DAY+2, so the bounds become those
        // two days.
        repo.deleteRange(DAY, DAY.plusDays(1));
        assertArrayEquals(new Date[]{DAY.getDate(), DAY.plusDays(1).getDate()}, repo.getDateBounds());
        repo.deleteRange(DAY.plusDays(1), null); // no end: only the days before start go
        // With start DAY+1, the DAY row goes and DAY+1 is both lower and upper bound.
        assertArrayEquals(new Date[]{DAY.plusDays(1).getDate(), DAY.plusDays(1).getDate()}, repo.getDateBounds());
    }

    @Test
    public void buildPrayerInfosListsEachMissingSessionUntilTheRangeIsComplete() {
        PrayerRepository repo = new PrayerRepository();
        for (Liturgy.PrayerType type : Liturgy.PrayerType.values()) {
            // Stores every session type except daytime for DAY; daytime is stored per hour below,
            // and h6 is left out.
            if (type != Liturgy.PrayerType.DAYTIME) store(repo, DAY, type.getValue(), null);
        }
        store(repo, DAY, "daytimePrayer", "h3");
        store(repo, DAY, "daytimePrayer", "h9");

        // The first day lacks the sixth hour, the second day all seven sessions.
        ArrayList<PrayerInfo> missing = repo.buildPrayerInfos(DAY, DAY.plusDays(1), "Asia/Saigon", 1);
        // Each day has seven sessions: day one lacks only h6 and day two lacks all seven, so 1 + 7
        // = 8.
        assertEquals(8, missing.size());
        assertEquals(DAY.getDate(), missing.get(0).getDate().getDate());
        // The list runs day by day, so DAY's missing h6 comes before the next day's sessions.
        assertEquals("daytimePrayer", missing.get(0).getActivePrayer());
        assertEquals("h6", missing.get(0).getDaytimeHour());

        for (PrayerInfo info : missing) store(repo, info.getDate(), info.getActivePrayer(), info.getDaytimeHour());
        // Once every listed session is stored, the answer is null rather than an empty list.
        assertNull(repo.buildPrayerInfos(DAY, DAY.plusDays(1), "Asia/Saigon", 1));
    }
}
