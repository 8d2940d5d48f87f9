/*
 * Checks how ResponseParser turns server JSON into prayer and mass-reading answers, feeding
 * hand-written objects through the json helper and asserting on the resulting objects. The prayer
 * cases cover a two-feast list, the night-prayer object shape and an empty feast list. A second
 * test pins down which malformed inputs throw, and with which exception. The reading cases cover
 * track links and keys, a single feast and a mass_reading that is not an array.
 */
package org.telsafen.telsafen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.telsafen.telsafen.model.dto.AudioTrack;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerFeast;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerResponse;
import org.telsafen.telsafen.model.dto.reading_response.ReadingFeast;
import org.telsafen.telsafen.model.dto.reading_response.ReadingResponse;

import java.util.Arrays;

public class ResponseParserTest {
    /**
     * Every single quote becomes a double quote before parsing, so fixtures need no escapes inside
     * Java strings; as a result no value here may contain an apostrophe.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * A feast's prayer comes as a list (types only when there are several) or, for night prayer, as {"night": ...};
     * feast labels only when there are several feasts; relative audio links resolve against the liturgy site.
     */
    @Test
    public void parsesThePrayerShapes() {
        PrayerResponse response = ResponseParser.parsePrayer(json("{'active_prayer': 'morningPrayer', 'daytime_hour': null,"
                + " 'today': '01122026', 'selected_date': '02122026', 'feasts_list': ["
                + " {'display_text': 'A', 'date_info': {'title': 'A'}, 'options': {'special': false}, 'audio': '/audio/a.mp3',"
                + "  'prayer': [{'feast_type': 'Lễ nhớ', 'n': 1}, {'feast_type': 'Ngày thường', 'n': 2}]},"
                + " {'display_text': 'B', 'date_info': {}, 'options': {}, 'audio': null, 'prayer': [{'feast_type': 'Lễ kính'}]}]}"));
        assertEquals("morningPrayer", response.getActivePrayer());
        assertNull(response.getDaytimeHour());
        // The ddMMyyyy input comes back as dd/MM/yyyy from toString, so '01122026' becomes
        // "01/12/2026".
        assertEquals("01/12/2026", response.getToday().toString());
        assertEquals("02/12/2026", response.getSelectedDate().toString());
        assertEquals(Arrays.asList("A", "B"), response.getFeastTextList());
        PrayerFeast first = response.getFeastList().get(0), second = response.getFeastList().get(1);
        // The first feast has two prayer entries, so their feast_type values form the type list in
        // order; the entries' other fields stay on the prayer objects, as the next line reads n =
        // 2 from the second.
        assertEquals(Arrays.asList("Lễ nhớ", "Ngày thường"), first.getFeastType());
        assertEquals(2, first.getPrayers().get(1).get("n").getAsInt());
        // "/audio/a.mp3" is relative, so it gets the liturgy site's origin in front.
        assertEquals("https://liturgy.example/audio/a.mp3", first.getAudioUrl());
        // A single prayer entry gives no type list, and a null audio value gives a null link
        // rather than an error.
        assertNull(second.getFeastType());
        assertNull(second.getAudioUrl());

        PrayerResponse night = ResponseParser.parsePrayer(json("{'active_prayer': 'nightPrayer', 'daytime_hour': null,"
                + " 'today': '01122026', 'selected_date': '01122026', 'feasts_list': [{'display_text': 'A', 'date_info': {},"
                + " 'options': {}, 'audio': null, 'prayer': {'night': {'feast_type': 'x', 'n': 7}}}]}"));
        assertNull(night.getFeastTextList());
        assertEquals(7, night.getFeastList().get(0).getPrayers().get(0).get("n").getAsInt());

        // An empty feasts_list yields a null feast list, not an empty one, while daytime_hour 'h6'
        // passes through unchanged.
        PrayerResponse none = ResponseParser.parsePrayer(json("{'active_prayer': 'daytimePrayer', 'daytime_hour': 'h6',"
                + " 'today': '01122026', 'selected_date': '01122026', 'feasts_list': []}"));
        assertEquals("h6", none.getDaytimeHour());
        assertNull(none.getFeastList());
        assertNull(ResponseParser.parsePrayer(null));
    }

    /** Missing keys and bad dates throw, which the repositories turn into an empty answer. */
    @Test
    public void refusesIncompletePrayers() {
        assertThrows(NullPointerException.class, () -> ResponseParser.parsePrayer(json("{'daytime_hour': null,"
                + " 'today': '01122026', 'selected_date': '01122026', 'feasts_list': []}")));
        // 'hôm nay' is not an eight-digit ddMMyyyy date, so parsing today fails with
        // IllegalArgumentException rather than giving null.
        assertThrows(IllegalArgumentException.class, () -> ResponseParser.parsePrayer(json("{'active_prayer': 'x',"
                + " 'daytime_hour': null, 'today': 'hôm nay', 'selected_date': '01122026', 'feasts_list': []}")));
        // The second feast in the first test had audio present but null; this feast lacks the
        // audio key altogether, which throws.
        assertThrows(NullPointerException.class, () -> ResponseParser.parsePrayer(json("{'active_prayer': 'x',"
                + " 'daytime_hour': null, 'today': '01122026', 'selected_date': '01122026', 'feasts_list': [{'display_text': 'A',"
                + " 'date_info': {}, 'options': {}, 'prayer': []}]}")));
    }

    /**
     * Each mass reading keeps its content without the label and the audio list, whose tracks get resolved links and
     * lower-case keys; feast labels only for several readings; a non-list gives an empty answer.
     */
    @Test
    public void parsesTheMassReadingShapes() {
        ReadingResponse response = ResponseParser.parseReading(json("{'today': '01122026', 'selected_date': '03122026',"
                + " 'mass_reading': [{'display_text': 'A', 'readings': [{'key': 'TM'}], 'audio_list': [{'display_text': 'Tin Mừng',"
                + " 'url': '/audio/tm.mp3', 'key': 'TM'}, {'display_text': 'Bài đọc', 'url': 'https://cdn.example/bd.mp3'}]},"
                + " {'display_text': 'B', 'readings': []}]}"));
        assertEquals("03/12/2026", response.getSelectedDate().toString());
        assertEquals(Arrays.asList("A", "B"), response.getFeastList());
        ReadingFeast first = response.getMassReading().get(0);
        // The reading equals the feast's JSON minus display_text and audio_list, leaving only
        // readings here.
        assertEquals(json("{'readings': [{'key': 'TM'}]}"), first.getReading());
        AudioTrack gospel = first.getAudioList().get(0), other = first.getAudioList().get(1);
        // The title comes from display_text, the relative url gains the site origin, and key 'TM'
        // is lower-cased to 'tm' as the HTML class.
        assertEquals(Arrays.asList("Tin Mừng", "https://liturgy.example/audio/tm.mp3", "tm"), Arrays.asList(gospel.getTitle(), gospel.getUrl(), gospel.getHtmlClass()));
        assertEquals("https://cdn.example/bd.mp3", other.getUrl());
        assertNull(other.getHtmlClass());
        assertNull(response.getMassReading().get(1).getAudioList());

        ReadingResponse single = ResponseParser.parseReading(json("{'today': '01122026', 'selected_date': '01122026',"
                + " 'mass_reading': [{'display_text': 'A'}]}"));
        assertNull(single.getFeastList());
        // mass_reading is an object here, so there are no readings and, with no date keys either,
        // a null selected date.
        ReadingResponse empty = ResponseParser.parseReading(json("{'mass_reading': {}}"));
        assertNull(empty.getMassReading());
        assertNull(empty.getSelectedDate());
    }
}
