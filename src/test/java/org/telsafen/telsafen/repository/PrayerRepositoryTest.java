/*
 * Checks where PrayerRepository takes a prayer from: rows saved through the repository2
 * PrayerRepository, or the server. A one-slot array filled by the listener records each answer.
 * fetch reads it right after fetchPrayer returns, which catches database answers; server answers
 * come later and are awaited with waitFor. onSuccess stores the string empty for a null response,
 * so an empty answer can be told from none yet.
 */
package org.telsafen.telsafen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.callback.PrayerResponseListener;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerResponse;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.ConnectivityMonitor;

public class PrayerRepositoryTest extends AppTestCase {
    /**
     * Holds a PrayerResponse, a failure message, the empty marker, or null while no answer has
     * come.
     */
    private final Object[] answer = new Object[1];
    private final PrayerResponseListener listener = new PrayerResponseListener() {
        @Override
        public void onSuccess(PrayerResponse response) {
            answer[0] = response == null ? "empty" : response;
        }

        @Override
        public void onFailure(String message) {
            answer[0] = message;
        }
    };

    private static Prayer stored(CalendarDate date, String prayer, String hour) {
        // A null hour becomes the bare word null through string concatenation, a set hour is
        // quoted, and selected_date takes the date's script form so the content matches the row's
        // date.
        Prayer row = new Prayer(date.getDate(), prayer, hour, "{'active_prayer': '" + prayer + "', 'daytime_hour': "
                + (hour == null ? null : "'" + hour + "'") + ", 'today': '01012020', 'selected_date': '"
                + date.toScriptValue() + "', 'feasts_list': []}");
        new org.telsafen.telsafen.repository2.PrayerRepository().save(row);
        return row;
    }

    private PrayerResponse fetch(PrayerInfo info) {
        answer[0] = null;
        new PrayerRepository().fetchPrayer(info, listener);
        // For a server answer this cast yields null, since answer[0] is still unset; callers then
        // wait on answer[0] themselves.
        return (PrayerResponse) answer[0];
    }

    /** Offline without a date, the prayer of this hour today comes from the database, else any stored prayer. */
    @Test
    public void offlineShowsTheStoredPrayerOfNowElseAnyStoredOne() {
        // With the app marked offline, fetchPrayer can only answer from stored rows.
        ConnectivityMonitor.getInstance().setConnected(false);
        CalendarDate today = new CalendarDate();
        stored(today.plusDays(30), "eveningPrayer", null);
        // With only a row 30 days ahead stored, a fetch without info falls back to that row.
        assertEquals(today.plusDays(30).toString(), fetch(null).getSelectedDate().toString());

        for (String prayer : new String[]{"officeReading", "morningPrayer", "eveningPrayer", "nightPrayer"}) stored(today, prayer, null);
        for (String hour : new String[]{"h3", "h6", "h9"}) stored(today, "daytimePrayer", hour);
        // Every prayer of today is stored, each daytime hour included, so the current hour's
        // prayer is found for today whatever the clock shows.
        PrayerResponse now = fetch(new PrayerInfo("Asia/Saigon", 1));
        assertEquals(today.toString(), now.getSelectedDate().toString());
        assertEquals(today.toString(), now.getToday().toString());
    }

    /**
     * A chosen date and prayer come from the database when stored, by hour for daytime prayer, even online;
     * otherwise from the server; unreadable stored content gives an empty answer.
     */
    @Test
    public void chosenPrayerComesFromTheDatabaseElseFromTheServer() {
        register("offline8", "secret1");
        signIn("offline8", "secret1");
        CalendarDate tomorrow = new CalendarDate().plusDays(1);
        stored(tomorrow, "daytimePrayer", "h9");
        // The stored h9 row answers at once, before any server call.
        assertEquals("h9", fetch(new PrayerInfo(tomorrow, "daytimePrayer", "h9", "Asia/Saigon", 1)).getDaytimeHour());

        // No h6 row is stored, so the request goes to the server and fetch returns null before the
        // answer arrives.
        assertNull(fetch(new PrayerInfo(tomorrow, "daytimePrayer", "h6", "UTC", 1)));
        assertTrue(waitFor(() -> answer[0] != null));
        assertEquals("h6", ((PrayerResponse) answer[0]).getDaytimeHour());
        assertEquals(tomorrow.toString(), ((PrayerResponse) answer[0]).getSelectedDate().toString());

        Prayer broken = stored(tomorrow, "nightPrayer", null);
        // Content that is not JSON makes onSuccess receive null at once, which the listener
        // records as empty.
        broken.setContent("not json");
        new org.telsafen.telsafen.repository2.PrayerRepository().save(broken);
        answer[0] = null;
        new PrayerRepository().fetchPrayer(new PrayerInfo(tomorrow, "nightPrayer", null, "UTC", 1), listener);
        assertEquals("empty", answer[0]);
    }
}
