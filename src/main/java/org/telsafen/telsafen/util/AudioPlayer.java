/*
 * Plays a playlist of AudioTrack URLs through one MediaPlayer held by a singleton. playTrack
 * resets the player, loads the track's URL and prepares it asynchronously while recording
 * pendingIndex. onPrepared then starts playback, commits currentIndex and notifies both listeners,
 * and completion moves to the next track when autoNext allows. Every state change goes through
 * setState, which notifies the PlaybackListener and runs a one-second Timer only while PLAYING;
 * each tick posts a position update to the main thread.
 */
package org.telsafen.telsafen.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.telsafen.telsafen.model.dto.AudioTrack;

public class AudioPlayer {
    /**
     * volume runs from 0 to volumeSteps and setVolume divides by it, so 5 gives a MediaPlayer
     * volume of 0.5 on both channels.
     */
    private static final int volumeSteps = 10;
    final private MediaPlayer player = new MediaPlayer();
    private PlaybackListener listener;
    private TrackListener trackListener;
    private static AudioPlayer instance = new AudioPlayer();
    private PlaybackState state;
    private ArrayList<AudioTrack> playlist = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Index being prepared. It is read and cleared in onPrepared and is null when no preparation
     * is pending.
     */
    private Integer pendingIndex = null;
    private boolean autoNext = true;
    private int volume = volumeSteps;
    /**
     * Non-null only while a position ticker is scheduled. startTimer replaces it and stopTimer
     * cancels it.
     */
    private Timer timer = null;

    private AudioPlayer() {
        // Audio attributes exist from Lollipop on; older versions set the music stream type
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        state = PlaybackState.NOT_READY;

        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(this::onCompletion);
        player.setOnBufferingUpdateListener(this::onBuffering);
        player.setOnErrorListener(this::onError);
    }

    public void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    public enum PlaybackState {
        STOPPED,
        PLAYING,
        PAUSED,
        READY,
        NOT_READY,
        PREPARING
    }

    /**
     * Runs on the Timer's background thread, so listener delivery is posted to the main looper.
     * Ticks are dropped unless the player is playing and the state is PLAYING.
     */
    private void onTick() {
        if(player.isPlaying() && PlaybackState.PLAYING.equals(state)) {
            new Handler(Looper.getMainLooper()).post(this::notifyPosition);
        }
    }

    private void onBufferUpdate(int percent) {
        PlaybackListener listener = this.listener;
        if(listener != null) {
            // Converts the buffered percentage to milliseconds; for example, a 200000 ms track at
            // 40 % gives 80000.
            listener.onBufferProgress(player.getDuration() * percent / 100);
        }
    }

    public static int getVolumeSteps() {
        return volumeSteps;
    }

    /**
     * Advances to the next track only while autoNext is on, a next index exists and the track ended
     * without an error (the state is not NOT_READY); otherwise a finished track leaves the player
     * READY so resume() can restart it, and an error leaves it NOT_READY so resume() prepares the
     * playlist again.
     */
    private void onTrackCompleted() {
        if(autoNext && (currentIndex + 1 < this.playlist.size())) {
            if (!isNotReady()) {
                playTrack(currentIndex + 1);
                return;
            }
        }
        if (!isNotReady()) setState(PlaybackState.READY);
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only if the pending index is still inside the playlist. Otherwise the
        // prepared track is left READY for resume().
        if(pendingIndex != null && pendingIndex >= 0 && pendingIndex < playlist.size()) {
            mediaPlayer.start();
            // currentIndex is committed only once playback starts; while a track prepares it holds
            // the 0 set by resetPlayer.
            currentIndex = pendingIndex;
            setState(PlaybackState.PLAYING);
            PlaybackListener listener = this.listener;
            if(listener != null) {
                listener.onTrackStarted(playlist.get(currentIndex).getTitle(), currentIndex);
            }

            TrackListener trackListener = this.trackListener;
            if(trackListener != null) {
                trackListener.onTrackChanged(playlist.get(currentIndex));
            }
        } else {
            setState(PlaybackState.READY);
        }
        pendingIndex = null;
    }

    private void resetPlayer() {
        // reset() returns the MediaPlayer to idle so setDataSource may be called again. The stop()
        // before it acts only if audio is playing.
        stop();
        player.reset();
        currentIndex = 0;
        setState(PlaybackState.NOT_READY);
    }

    /**
     * Every state change reaches the listener, and the ticker runs exactly while the new state is
     * PLAYING.
     */
    private void setState(PlaybackState state) {
        this.state = state;
        PlaybackListener listener = this.listener;
        if(listener != null) {
            listener.onStateChanged(state);
        }
        if(PlaybackState.PLAYING.equals(state)) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    private void startTimer() {
        // Any running timer is cancelled first, so at most one ticker exists. The first tick fires
        // at once, then every 1000 ms.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public static AudioPlayer getInstance() {
        if(instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private void notifyPosition() {
        PlaybackListener listener = this.listener;
        if(listener != null) {
            listener.onPositionChanged(player.getCurrentPosition());
        }
    }

    private void onCompletion(MediaPlayer mp) {
        onTrackCompleted();
    }

    private void onBuffering(MediaPlayer mp, int percent) {
        onBufferUpdate(percent);
    }

    /**
     * Returning false makes MediaPlayer call the completion listener next. Because the state is
     * already NOT_READY, onTrackCompleted neither advances nor marks the track READY.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        setState(PlaybackState.NOT_READY);
        return false;
    }

    public void pause() {
        if(player.isPlaying()) {
            player.pause();
            setState(PlaybackState.PAUSED);
        }
    }

    public void resume() {
        // A PAUSED or READY track continues on the loaded player. Any other idle state with a
        // non-empty playlist restarts from the first track, for example after stop() or an error.
        // While preparing, that playTrack call returns at once.
        if(isPaused() || isReady()) {
            player.start();
            setState(PlaybackState.PLAYING);
        } else {
            if(!player.isPlaying() && !playlist.isEmpty()) {
                playTrack(0);
            }
        }
    }

    public void playTrack(int index) {
        // Requests during preparation are ignored, so they cannot interrupt the pending
        // prepareAsync.
        if(PlaybackState.PREPARING.equals(state)) {
            return;
        }

        // Asking for the current track in a live state goes to resume() instead of reloading.
        // STOPPED and NOT_READY reload, since the player must be prepared again before it can
        // start.
        if(currentIndex == index && !PlaybackState.NOT_READY.equals(state) && !PlaybackState.STOPPED.equals(state)) {
            resume();
            return;
        }

        // An empty playlist ignores the request; a non-empty one rejects an out-of-range index
        // with IllegalArgumentException.
        if(playlist != null && !playlist.isEmpty()) {
            if (index >= 0 && index < playlist.size()) {
                try {
                    resetPlayer();
                    player.setDataSource(playlist.get(index).getUrl());
                    // Prepared asynchronously; playback starts in onPrepared
                    player.prepareAsync();
                    this.setState(PlaybackState.PREPARING);
                    pendingIndex = index;
                } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            } else {
                throw new IllegalArgumentException("Index not in range");
            }
        }
    }

    public boolean seekTo(int millis) {
        // Seeking needs prepared media, so in NOT_READY it returns false without touching the
        // player.
        if(PlaybackState.NOT_READY.equals(state)) {
            return false;
        }
        player.seekTo(millis);
        return true;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public boolean isAutoNext() {
        return autoNext;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        // Registering a listener while audio plays restarts the ticker. Clearing the listener
        // stops the ticker.
        this.listener = listener;
        if(this.listener != null) {
            if(player.isPlaying()) {
                startTimer();
            }
        } else {
            stopTimer();
        }
    }

    public void setPlaylist(ArrayList<AudioTrack> playlist) {
        // Clearing first resets the player, so replacing the playlist stops current playback. The
        // tracks are then added to the internal list, not kept as the caller's list object.
        clearPlaylist();
        this.playlist.addAll(playlist);
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        float realVol = (float)volume/volumeSteps;
        player.setVolume(realVol, realVol);
    }

    public void stop() {
        // Only a playing player is stopped; a paused one keeps PAUSED.
        if(player.isPlaying()) {
            player.stop();
            setState(PlaybackState.STOPPED);
        }
    }

    public boolean isPlaylistEmpty() {
        return playlist == null || playlist.isEmpty();
    }

    public boolean isNotReady() {
        // These queries also require the player not to be playing, so they are false while audio
        // sounds even if the stored state matches.
        return !player.isPlaying() && PlaybackState.NOT_READY.equals(state);
    }

    public boolean isPaused() {
        return !player.isPlaying() && PlaybackState.PAUSED.equals(state);
    }

    public boolean isPlaying() { return player.isPlaying(); }

    public boolean isPreparing() {
        return !player.isPlaying() && PlaybackState.PREPARING.equals(state);
    }

    public boolean isReady() {
        return !player.isPlaying() && PlaybackState.READY.equals(state);
    }

    public void addTrack(String title, String url) {
        if(playlist == null) {
            playlist = new ArrayList<>();
        }

        playlist.add(new AudioTrack(title, url));
    }

    public void clearPlaylist() {
        resetPlayer();
        if(playlist != null) {
            playlist.clear();
        } else {
            playlist = new ArrayList<>();
        }
    }

    public AudioTrack getCurrentTrack() {
        if(playlist == null || playlist.isEmpty()) {
            return null;
        }

        return playlist.get(currentIndex);
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getDuration() {
        // Reported as 0 while no media is prepared.
        if(PlaybackState.NOT_READY.equals(state)) {
            return 0;
        }
        return player.getDuration();
    }

    public PlaybackState getState() {
        return state;
    }

    public ArrayList<String> getTitles() {
        // An empty playlist yields null, not an empty list.
        if(playlist == null || playlist.isEmpty()) {
            return null;
        }

        ArrayList<String> ret = new ArrayList<>();
        for(AudioTrack track : playlist) {
            ret.add(track.getTitle());
        }
        return ret;
    }

    public interface PlaybackListener {
        void onPositionChanged(int position);
        void onTrackStarted(String name, int index);
        void onBufferProgress(int bufferedPosition);
        void onStateChanged(PlaybackState state);
    }

    public interface TrackListener {
        void onTrackChanged(AudioTrack track);
    }
}
