/*
 * Checks that DownloadApi.requestDownload builds a request only from valid date ranges: the first
 * call, with a null prayer start and a reversed reading range, must never call back, while the
 * second sends only its prayer range.
 */
package org.telsafen.telsafen.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.util.CalendarDate;

public class DownloadApiTest extends AppTestCase {

    @Test
    public void asksOnlyForRangesInOrderAndNothingWithoutOne() {
        register("ranges", "secret1");
        signIn("ranges", "secret1");
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        boolean[] noRangeAnswered = new boolean[1];
        // With the prayer start null and the reading range running from tomorrow back to today, no
        // range is valid, so this callback must never fire.
        new DownloadApi().requestDownload(1, null, today, today.plusDays(1), today, (r, c, d) -> noRangeAnswered[0] = true);

        // A one-day prayer range is sent; a reversed reading range is left out.
        Object[] answer = new Object[1];
        new DownloadApi().requestDownload(1, today, today, today.plusDays(1), today, (r, c, d) -> answer[0] = d);
        assertTrue(waitFor(() -> answer[0] != null));
        @SuppressWarnings("unchecked")
        JsonObject data = ((ApiResponse<JsonElement>) answer[0]).getData().getAsJsonObject();
        assertTrue(data.has("prayer"));
        assertFalse(data.has("mass_reading"));
        // Read only after the second answer arrived, so the first call had at least that long to
        // call back.
        assertFalse(noRangeAnswered[0]);
    }
}
