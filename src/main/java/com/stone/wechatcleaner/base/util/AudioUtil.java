/*
 * A singleton that owns at most one MediaPlayer, together with the path and listener it plays for.
 * play toggles pause and resume when the same path comes again. For any other path it stops the
 * old player, tells the old listener onComplete, and prepares a new player synchronously. stop
 * clears all three fields together.
 */
package com.stone.wechatcleaner.base.util;

import android.media.MediaPlayer;

/**
 * One shared player for chat audio. Tapping the playing file pauses it, tapping it again goes on,
 * another file stops the first one (which hears onComplete), and the end calls onComplete.
 */
public class AudioUtil {
    private static final AudioUtil instance = new AudioUtil();
    private MediaPlayer player;
    private String currentPath;
    private PlaybackListener currentListener;

    private AudioUtil() {
    }

    public static AudioUtil getInstance() {
        return instance;
    }

    public void play(String fileName, String filePath, PlaybackListener listener) {
        // Same path: the player only pauses or resumes, and the latest caller's listener takes
        // over the callbacks.
        if (player != null && filePath.equals(currentPath)) {
            currentListener = listener;
            if (player.isPlaying()) {
                player.pause();
                listener.onPause();
            } else {
                player.start();
                listener.onStart();
            }
            return;
        }
        // Taken before stop, which clears currentListener, so the old listener can still hear
        // onComplete.
        PlaybackListener previous = currentListener;
        stop();
        if (previous != null) {
            previous.onComplete();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare blocks the calling thread until the file is ready to play.
            mediaPlayer.prepare();
        } catch (Exception e) {
            // e.g. a voice file in a codec the platform cannot play
            e.printStackTrace();
            mediaPlayer.release();
            // On failure the new listener hears onComplete without ever getting onStart, and
            // nothing is kept, so the next tap starts over.
            listener.onComplete();
            return;
        }
        // The fields are set only after prepare succeeds, so a file that failed never becomes
        // current.
        player = mediaPlayer;
        currentPath = filePath;
        currentListener = listener;
        mediaPlayer.setOnCompletionListener(mp -> {
            // Read when playback ends rather than captured earlier, so if a later tap on the same
            // path replaced the listener, the newer one is told.
            PlaybackListener done = currentListener;
            stop();
            if (done != null) {
                done.onComplete();
            }
        });
        mediaPlayer.start();
        listener.onStart();
    }

    /** Stops and drops the player without telling the listener. */
    public void stop() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException when the player is in the wrong state;
                // release still runs after it.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
        }
        // These fields are cleared even when there was no player.
        player = null;
        currentPath = null;
        currentListener = null;
    }

    public void release() {
        stop();
    }

    public interface PlaybackListener {
        void onStart();

        void onComplete();

        void onPause();
    }
}
