/*
 * Checks the app's Gson adapters on their own. AlertTypeAdapter and IntBoolAdapter are registered
 * on one Gson instance and used through fromJson and toJson, while the two date adapters are
 * called directly.
 */
package org.telsafen.telsafen.model.component.retrofit_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.telsafen.telsafen.model.component.enumerator.AlertType;
import org.telsafen.telsafen.util.CalendarDate;

public class GsonAdaptersTest {

    /**
     * Only AlertType and Boolean are given custom adapters; every other type goes through Gson's
     * defaults.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(AlertType.class, new AlertTypeAdapter())
            .registerTypeAdapter(Boolean.class, new IntBoolAdapter())
            .create();

    @Test
    public void alertTypeReadsWireCodesAndUnknownBecomesNull() {
        assertEquals(AlertType.DANGER, gson.fromJson("\"danger\"", AlertType.class));
        // An unknown code reads as null rather than throwing, so code that reads alert types has
        // to handle a null type.
        assertNull(gson.fromJson("\"purple\"", AlertType.class));
        assertEquals("\"warning\"", gson.toJson(AlertType.WARNING));
    }

    @Test
    public void intBoolReadsPositiveNumbersAsTrueAndWritesOneOrZero() {
        // 2 reads as true and -1 as false, following the positive-means-true rule.
        assertEquals(true, gson.fromJson("2", Boolean.class));
        assertEquals(false, gson.fromJson("-1", Boolean.class));
        assertEquals("1", gson.toJson(true, Boolean.class));
    }

    @Test
    public void serverDatesRoundTripThroughTheirPatterns() {
        // The date adapters are called with null type and context; each round trip checks that
        // parsing and formatting use the same pattern.
        CalendarDate day = new StringDateAdapter().deserialize(gson.toJsonTree("25122023"), null, null);
        assertEquals("25122023", new StringDateAdapter().serialize(day, null, null).getAsString());
        CalendarDate time = new StringDateTimeAdapter().deserialize(gson.toJsonTree("25/12/2023 14:05:09"), null, null);
        assertEquals("25/12/2023 14:05:09", new StringDateTimeAdapter().serialize(time, null, null).getAsString());
    }
}
