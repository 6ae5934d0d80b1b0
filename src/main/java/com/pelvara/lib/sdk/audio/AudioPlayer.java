/*
 * Plays one audio path at a time through a MediaPlayer that is built anew for each play and
 * released on stop, completion or error, and reports each stage to two optional listeners. play
 * sets up the player and prepares it asynchronously. onPrepared starts playback and posts
 * progressTask, which re-posts itself on the main looper every 200 ms while playing to move the
 * seek bar and report the position in milliseconds. pause, resume, stop and release change the
 * prepared and paused flags that isPlaying, play and the seek bar listener read, and each path
 * that ends playback removes the pending progress task first.
 */
package com.pelvara.lib.sdk.audio;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.pelvara.lib.sdk.log.Logger;

/**
 * Plays one audio file at a time (a voice message, a recording) and moves the seek bar, if one is
 * given, with the playback position.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayer";
    /**
     * Milliseconds between position updates, as postDelayed reads them; over a 12500 ms clip the
     * seek bar moves about 62 times.
     */
    private static final long PROGRESS_INTERVAL = 200;

    /**
     * Playback events; override the ones needed.
     */
    public static abstract class PlayerListener {
        /**
         * The events come in runs: onPrepared comes just before start and onStart and onPlaying
         * just after, then onPause/onPaused, onStop/onCancelled, onComplete/onCompleted and
         * onProgress/onProgressChanged each fire back to back.
         */
        public void onPrepare() {
        }

        public void onPrepared() {
        }

        public void onStart() {
        }

        public void onPlaying() {
        }

        public void onPause() {
        }

        public void onPaused() {
        }

        public void onResume() {
        }

        public void onStop() {
        }

        public void onCancelled() {
        }

        public void onComplete() {
        }

        public void onCompleted() {
        }

        public void onError() {
        }

        public void onProgress(int position) {
        }

        public void onProgressChanged(int position) {
        }
    }

    /**
     * A narrower listener held alongside PlayerListener; each event fires once, at the same points
     * as the matching PlayerListener calls.
     */
    public interface OnPlayListener {
        void onStart();

        void onPause();

        void onResume();

        void onStop();

        void onComplete();

        void onError();

        void onProgress(int position);
    }

    private final Activity activity;
    private final SeekBar seekBar;
    /**
     * Bound to the main looper, so progressTask reads the player and sets the seek bar on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String currentPath;
    /**
     * prepared is true only between onPrepared and the next releasePlayer, and it guards the
     * MediaPlayer calls isPlaying, getCurrentPosition and seekTo; paused is set only by pause and
     * cleared on resume, preparation and release.
     */
    private boolean prepared;
    private boolean paused;
    private PlayerListener playerListener;
    private OnPlayListener onPlayListener;

    /**
     * Stops re-posting itself once the player is gone, unprepared or not playing, so a stale post
     * does nothing; pause, stop and the end paths also remove it outright.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (seekBar != null) seekBar.setProgress(position);
                if (playerListener != null) {
                    playerListener.onProgress(position);
                    playerListener.onProgressChanged(position);
                }
                if (onPlayListener != null) onPlayListener.onProgress(position);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(Activity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the progress task's own setProgress calls
                    // arrive with fromUser false, so they do not feed back into seekTo. Progress
                    // is in milliseconds because onPrepared sets the max to the duration.
                    if (fromUser && mediaPlayer != null && prepared) mediaPlayer.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        }
    }

    /**
     * Both setters write the same field, so only the last PlayerListener set receives events.
     */
    public void setListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Plays the file from the start; the file paused last resumes instead.
     */
    public void play(String path) {
        // A paused player on the same path keeps its position; any other call, including the same
        // path after stop or completion, tears down the old player (firing the stop callbacks if
        // one existed) and starts from zero.
        if (path == null) return;
        if (paused && path.equals(currentPath)) {
            resume();
            return;
        }
        stop();
        currentPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (playerListener != null) playerListener.onPrepare();
        try {
            mediaPlayer.setDataSource(path);
            // Preparation ends later in onPrepared or onError; a path that setDataSource rejects
            // goes straight to fail, so onError listeners hear of both cases.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "play " + path, e);
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The flags are set before start so isPlaying already holds when the progress task runs;
        // the seek bar max takes the duration in milliseconds, e.g. 12500 for a 12.5 s clip,
        // matching getCurrentPosition.
        prepared = true;
        paused = false;
        if (seekBar != null) {
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(0);
        }
        if (playerListener != null) playerListener.onPrepared();
        mp.start();
        if (playerListener != null) {
            playerListener.onStart();
            playerListener.onPlaying();
        }
        if (onPlayListener != null) onPlayListener.onStart();
        handler.post(progressTask);
    }

    public void pause() {
        // Does nothing unless playing, so a second pause or a pause before preparation fires no
        // callbacks.
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
            if (playerListener != null) {
                playerListener.onPause();
                playerListener.onPaused();
            }
            if (onPlayListener != null) onPlayListener.onPause();
        }
    }

    public void resume() {
        // Only a paused, prepared player restarts, and progress reporting restarts with it.
        if (mediaPlayer != null && prepared && paused) {
            mediaPlayer.start();
            paused = false;
            if (playerListener != null) playerListener.onResume();
            if (onPlayListener != null) onPlayListener.onResume();
            handler.post(progressTask);
        }
    }

    public void stop() {
        // Callbacks fire only when a player existed. currentPath stays set while paused is
        // cleared, so playing the same path again starts over.
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressTask);
            releasePlayer();
            if (seekBar != null) seekBar.setProgress(0);
            if (playerListener != null) {
                playerListener.onStop();
                playerListener.onCancelled();
            }
            if (onPlayListener != null) onPlayListener.onStop();
        }
    }

    /**
     * Tears down without any listener callbacks and forgets the path; unlike stop it leaves the
     * seek bar where it was.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        currentPath = null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // A failing reset is logged and release still runs, and the flags below are cleared
            // even when no player was held.
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                Logger.error(TAG, "reset", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The finished player is released, so a replay builds a new one; currentPath is kept.
        handler.removeCallbacks(progressTask);
        releasePlayer();
        if (seekBar != null) seekBar.setProgress(0);
        if (playerListener != null) {
            playerListener.onComplete();
            playerListener.onCompleted();
        }
        if (onPlayListener != null) onPlayListener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, "error " + what + "/" + extra + " on " + currentPath);
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    /**
     * Shared by setDataSource failures and player errors; it releases the player but neither
     * resets the seek bar nor fires the stop callbacks.
     */
    private void fail() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        if (playerListener != null) playerListener.onError();
        if (onPlayListener != null) onPlayListener.onError();
    }
}
