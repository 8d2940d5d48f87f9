/*
 * Runs the audio popover through a whole session on the mass-reading page. It picks tomorrow,
 * plays the first of two tracks, seeks, pauses, and resumes until the player moves to the second
 * track. It then checks the volume shown by the prayer page's player. Page effects are read from
 * the script strings recorded in PageScripts.calls. Each waitFor result is asserted, so a
 * condition that never holds fails the test.
 */
package org.telsafen.telsafen.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.util.AudioPlayer;
import org.telsafen.telsafen.util.CalendarDate;

import java.time.Duration;

@Config(shadows = AppTestCase.PageScripts.class)
public class AudioPlayerFragmentTest extends AppTestCase {

    /**
     * Tomorrow's mass reading has two tracks; the user plays the first, seeks and pauses it, and once it ends
     * the second one plays and the page scrolls to its reading.
     */
    @Test
    public void playsThePlaylistWithSeekPauseAndNextTrack() {
        // Registers durations of 60 s and 90 s for the two track URLs with Robolectric's
        // ShadowMediaPlayer so they can be prepared; the 60 s length is what the resume below runs
        // past.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://liturgy.example/audio/le/t3-bd1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://liturgy.example/audio/le/t3-tm.mp3"), new ShadowMediaPlayer.MediaInfo(90000, 0));
        MainActivity main = openMainScreen("audio13", 1);
        main.findViewById(R.id.menuItem1).performClick();
        assertTrue(waitFor(() -> PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeMassReading("))));
        CalendarDate tomorrow = MainActivity.getCurrentUser().getToday().plusDays(1);
        // Picking tomorrow in the calendar loads that day's reading, which has audio; the wait
        // matches a citation from it.
        pickDay(openPopover(main, R.id.toolbarDate, "calendar"), tomorrow.getDayOfMonth());
        assertTrue(waitFor(() -> PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeMassReading(") && s.contains("Lc 10,21-24"))));
        assertTrue(main.findViewById(R.id.toolbarAudio).isEnabled());

        View popover = openPopover(main, R.id.toolbarAudio, "audio");
        ListView playlist = popover.findViewById(R.id.audioPlaylist);
        assertEquals(2, playlist.getCount());
        popover.findViewById(R.id.audioPlayButton).performClick();
        assertTrue(waitFor(() -> AudioPlayer.getInstance().isPlaying()));
        assertEquals("Bài đọc I", ((TextView) popover.findViewById(R.id.audioCurrentTitle)).getText().toString());
        assertEquals(View.VISIBLE, popover.findViewById(R.id.audioPauseButton).getVisibility());
        // The last script scrolls the page to "bd1", the first track's HTML class.
        assertEquals("scrollTo(\"bd1\");", PageScripts.calls.get(PageScripts.calls.size() - 1));

        SeekBar progress = popover.findViewById(R.id.audioProgressSeekBar);
        // Calls the listener as if the user dragged to 59000 ms, which the time label shows as
        // 00:59.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 59000, true);
        assertEquals("00:59", ((TextView) popover.findViewById(R.id.audioTimeTextView)).getText().toString());
        popover.findViewById(R.id.audioPauseButton).performClick();
        assertTrue(AudioPlayer.getInstance().isPaused());
        assertEquals(View.VISIBLE, popover.findViewById(R.id.audioPlayButton).getVisibility());

        popover.findViewById(R.id.audioPlayButton).performClick();
        // Resuming at 59 s and running the main looper for 2 s passes the first track's 60 s end,
        // so the player moves to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> AudioPlayer.getInstance().isPlaying() && AudioPlayer.getInstance().getCurrentIndex() == 1));
        assertEquals("Tin Mừng", ((TextView) popover.findViewById(R.id.audioCurrentTitle)).getText().toString());
        // Switching tracks scrolls the page to the second track's class "tm".
        assertEquals("scrollTo(\"tm\");", PageScripts.calls.get(PageScripts.calls.size() - 1));

        // The volume set here is the one the prayer page's player shows when it opens.
        ((SeekBar) popover.findViewById(R.id.audioVolumeSeekBar)).setProgress(4);
        main.findViewById(R.id.menuItem0).performClick();
        // Runs pending main-thread work so the prayer page is in place before its date popover
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        View selection = openPopover(main, R.id.toolbarDate, "dateselection");
        selection.findViewById(R.id.prayerSelButton).performClick();
        selection.findViewById(R.id.morningPrayerText).performClick();
        // Shows morning prayer; the wait below matches its title script.
        selection.findViewById(R.id.prayerViewButton).performClick();
        assertTrue(waitFor(() -> PageScripts.calls.stream().anyMatch(s -> s.startsWith("changePrayerTitle(\"Kinh Sáng"))));
        View prayerPlayer = openPopover(main, R.id.toolbarAudio, "audio");
        assertEquals(4, ((SeekBar) prayerPlayer.findViewById(R.id.audioVolumeSeekBar)).getProgress());
    }
}
