// Stand-in for Vitamio's VideoView (io.vov.vitamio, not served by any registry): reads an HLS
// playlist (URL or file), takes its duration from the #EXTINF lines and plays it on a clock.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoView extends SurfaceView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Vitamio's VideoView reports buffering through these two listeners, with
     * MEDIA_INFO_BUFFERING_START and END and a percentage; this stub stores them and never calls
     * either.
     */
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private int generation = 0; // bumped by each new path or stop, so stale loads are dropped
    private boolean prepared = false;
    private boolean playing = false;
    private long duration = 0;
    private long position = 0; // position when last started, paused or sought
    private long startedAt = 0;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = 0; // a completed video holds no position
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoChroma(int chroma) {
        // The stand-in draws nothing, so the chroma does not matter.
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { preparedListener = l; }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) { infoListener = l; }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) { bufferingListener = l; }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { completionListener = l; }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { errorListener = l; }

    public void setVideoPath(final String path) {
        stopPlayback();
        final int load = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long total = readDuration(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != generation) {
                            return;
                        }
                        if (total < 0) {
                            if (errorListener != null) {
                                errorListener.onError(mediaPlayer, 1, -1004); // unknown error, I/O
                            }
                            return;
                        }
                        duration = total;
                        position = Math.min(position, total); // a seek made before preparing
                        prepared = true;
                        // Here playback begins on its own once the playlist is read, and
                        // onPrepared then sees the view already playing; Vitamio's VideoView, like
                        // Android's, starts only when start() has been called.
                        start();
                        if (preparedListener != null) {
                            preparedListener.onPrepared(mediaPlayer);
                        }
                    }
                });
            }
        }).start();
    }

    // Sum of the playlist's #EXTINF durations in ms, or -1 if it cannot be read or has none.
    private static long readDuration(String path) {
        double seconds = 0;
        boolean found = false;
        try {
            InputStream in;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                        found = true;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        return found ? (long) (seconds * 1000) : -1;
    }

    public void seekTo(long msec) {
        position = prepared ? Math.max(0, Math.min(msec, duration)) : msec;
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completion);
    }

    public void stopPlayback() {
        generation++;
        prepared = false;
        playing = false;
        duration = 0;
        position = 0;
        mainHandler.removeCallbacks(completion);
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        mainHandler.postDelayed(completion, Math.max(0, duration - position));
    }
}
