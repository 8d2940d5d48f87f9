/*
 * Shows a popover for the AudioPlayer singleton: play, pause and stop buttons, a progress bar
 * whose value is read as milliseconds, a volume bar, a playlist and an auto-next switch. bindViews
 * wires each control to a small handler that forwards to the player, and it copies the player's
 * state, titles and current track into the views; onResume then refreshes volume, duration,
 * loading frame and auto-next. Once the views are bound the fragment registers as the player's
 * PlaybackListener, and its callbacks keep buttons, bars, title and checked row in step with
 * playback until onDestroyView hands the player null.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.util.AudioPlayer;
import org.telsafen.telsafen.gui.widget.UvnTextView;

public class AudioPlayerFragment extends PopoverFragment implements AudioPlayer.PlaybackListener {

    private UvnTextView currentTitleText;
    private UvnTextView timeText;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ListView playlistView;
    private SwitchCompat autoNextSwitch;
    private View loadingFrame;

    /**
     * Created on the first bind and kept in the field, so a later view reuses the same adapter and
     * refills it from the player.
     */
    private ArrayAdapter<String> playlistAdapter = null;


    private void bindViews() {
        // getView() may return null when there is no view yet; in that case nothing is bound and every
        // field stays unset.
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        currentTitleText = rootView.findViewById(R.id.audioCurrentTitle);
        timeText = rootView.findViewById(R.id.audioTimeTextView);
        progressSeekBar = rootView.findViewById(R.id.audioProgressSeekBar);
        volumeSeekBar = rootView.findViewById(R.id.audioVolumeSeekBar);
        playButton = rootView.findViewById(R.id.audioPlayButton);
        pauseButton = rootView.findViewById(R.id.audioPauseButton);
        playlistView = rootView.findViewById(R.id.audioPlaylist);
        autoNextSwitch = rootView.findViewById(R.id.audioAutoNextSwitch);
        loadingFrame = rootView.findViewById(R.id.loadingFrame);

        // Calls to setProgress made in code also reach this listener, so the time label follows
        // the player; only changes made by the user seek.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Every change, including ones made in code, is passed to the player as the new volume.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        playButton.setOnClickListener(this::onPlayClicked);
        pauseButton.setOnClickListener(this::onPauseClicked);
        rootView.findViewById(R.id.audioStopButton).setOnClickListener(this::onStopClicked);
        autoNextSwitch.setOnCheckedChangeListener(this::onAutoNextChanged);
        playlistView.setOnItemClickListener(this::onPlaylistItemClicked);

        // Runs before the listener is registered so the buttons and loading frame match the
        // player's state straight away.
        onStateChanged(AudioPlayer.getInstance().getState());

        if (playlistAdapter == null) {
            // Built on the application context, so the adapter holds no reference to the activity.
            playlistAdapter = new ArrayAdapter<>(Telsafen.getInstance().getApplicationContext(), R.layout.audio_list_item);
        }

        playlistView.setAdapter(playlistAdapter);
        ArrayList<String> playlistTitles = AudioPlayer.getInstance().getTitles();
        // Cleared before refilling so titles from an earlier view are not doubled.
        playlistAdapter.clear();

        if (playlistTitles != null) {
            playlistAdapter.addAll(playlistTitles);
            int currentIndex = AudioPlayer.getInstance().getCurrentIndex();

            // An index outside the titles leaves the title label as it was.
            if (currentIndex >= 0 && currentIndex < playlistTitles.size()) {
                currentTitleText.setText(playlistTitles.get(currentIndex));
            }
        }

        // With zero or one title there is nothing to choose, so the playlist and the auto-next
        // switch are hidden; two or more show both.
        if (playlistAdapter.getCount() <= 1) {
            playlistView.setVisibility(View.GONE);
            autoNextSwitch.setVisibility(View.GONE);
        } else {
            playlistView.setVisibility(View.VISIBLE);
            autoNextSwitch.setVisibility(View.VISIBLE);
        }
    }


    private void onPlayClicked(@SuppressWarnings("unused") View view) {
        playSelectedTrack();
    }


    private void onPauseClicked(@SuppressWarnings("unused") View view) {
        pausePlayback();
    }


    private void onStopClicked(@SuppressWarnings("unused") View view) {
        stopPlayer();
    }


    private void onAutoNextChanged(@SuppressWarnings("unused") CompoundButton compoundButton, boolean isChecked) {
        setAutoNext(isChecked);
    }


    private void onPlaylistItemClicked(@SuppressWarnings("rawtypes") AdapterView adapterView, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long l) {
        playTrack(position);
    }


    private void updateProgress(int position) {
        progressSeekBar.setProgress(position);
    }


    private void playTrack(int index) {
        // While the player is preparing, a tap is ignored and the check mark goes back to the
        // player's current index, so the list does not mark a track that will not play.
        if (AudioPlayer.getInstance().isPreparing()) {
            playlistView.setItemChecked(AudioPlayer.getInstance().getCurrentIndex(), true);
            return;
        }

        AudioPlayer.getInstance().playTrack(index);
    }


    private void setAutoNext(boolean autoNext) {
        AudioPlayer.getInstance().setAutoNext(autoNext);
    }


    private void pausePlayback() {
        AudioPlayer.getInstance().pause();
    }


    private void playSelectedTrack() {
        // The Play button plays whichever row is checked; getCheckedItemPosition gives -1 when no
        // row is checked, and then the player resumes instead.
        int selectedIndex = playlistView.getCheckedItemPosition();

        if (selectedIndex >= 0) {
            AudioPlayer.getInstance().playTrack(selectedIndex);
        } else {
            AudioPlayer.getInstance().resume();
        }
    }


    private void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
        // Minutes never wrap into hours, so 3700000 ms shows "61:40".
        long mins = TimeUnit.MILLISECONDS.toMinutes(progress);
        long secs = TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(mins);
        timeText.setText(String.format(Locale.US, "%02d:%02d", mins, secs));

        // Only a drag by the user asks the player to seek; if seekTo reports failure, the bar goes
        // back to 0 and the label is replaced by the begin-time string.
        if (fromUser) {
            if (!AudioPlayer.getInstance().seekTo(progress)) {
                seekBar.setProgress(0);
                timeText.setText(R.string.audio_begin_time_string);
            }
        }
    }


    private void stopPlayer() {
        AudioPlayer.getInstance().stop();
    }


    private void setVolume(int volume) {
        AudioPlayer.getInstance().setVolume(volume);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!playlistAdapter.isEmpty()) {
            // Checks the player's current track, so a later Play press, which plays the checked
            // row, picks that same track.
            playlistView.setItemChecked(AudioPlayer.getInstance().getCurrentIndex(), true);
        }

        // The bar shows the player's volume, which may have been set in another screen's player.
        // It is set before the max, whose change reports the bar's value to the player.
        volumeSeekBar.setProgress(AudioPlayer.getInstance().getVolume());
        volumeSeekBar.setMax(AudioPlayer.getVolumeSteps());

        // The duration is meaningful only when a track is loaded (paused, playing or ready to
        // start); otherwise both bars go back to zero.
        if (AudioPlayer.getInstance().isPaused() || AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isReady()) {
            progressSeekBar.setMax(AudioPlayer.getInstance().getDuration());

            if (AudioPlayer.getInstance().isReady()) {
                // reset the progress
                progressSeekBar.setProgress(0);
            }
        } else {
            progressSeekBar.setProgress(0);
            progressSeekBar.setSecondaryProgress(0);
        }

        if (AudioPlayer.getInstance().isPreparing()) {
            loadingFrame.setVisibility(View.VISIBLE);
        } else {
            loadingFrame.setVisibility(View.GONE);
        }

        // setChecked fires onAutoNextChanged only when the value changes, and then it passes the
        // player's own value back to it.
        autoNextSwitch.setChecked(AudioPlayer.getInstance().isAutoNext());
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();

        // Registered after bindViews so callbacks never reach unbound views; cleared again in onDestroyView.
        AudioPlayer.getInstance().setPlaybackListener(this);
    }

    // The audio player callbacks


    @Override
    public void onBufferProgress(int progress) {
        // Buffering is shown as the bar's secondary progress, beside the playback position.
        progressSeekBar.setSecondaryProgress(progress);
    }


    @Override
    public void onTrackStarted(String title, int position) {
        // A new track checks its row, and the bar restarts at zero with the new duration as its
        // max.
        currentTitleText.setText(title);
        playlistView.setItemChecked(position, true);
        progressSeekBar.setMax(AudioPlayer.getInstance().getDuration());
        progressSeekBar.setProgress(0);
    }


    @Override
    public void onPositionChanged(int position) {
        // The position update is posted to the UI thread through the activity; with no activity
        // attached, the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateProgress(position));
        }
    }


    @Override
    public void onStateChanged(AudioPlayer.PlaybackState state) {
        // Play and pause swap with INVISIBLE rather than GONE, so the hidden button keeps its
        // space; every state other than PLAYING shows Play.
        if (AudioPlayer.PlaybackState.PLAYING.equals(state)) {
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
        }

        // A stop clears both the position and the buffer mark.
        if (AudioPlayer.PlaybackState.STOPPED.equals(state)) {
            progressSeekBar.setProgress(0);
            progressSeekBar.setSecondaryProgress(0);
        }

        if (AudioPlayer.PlaybackState.PREPARING.equals(state)) {
            loadingFrame.setVisibility(View.VISIBLE);
        } else {
            loadingFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio_player, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the player is no longer given this
        // fragment once its views are gone.
        AudioPlayer.getInstance().setPlaybackListener(null);
    }
}
