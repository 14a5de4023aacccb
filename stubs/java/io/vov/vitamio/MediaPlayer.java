// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio, not served by any registry):
// the constants and listener types the app uses; io.vov.vitamio.widget.VideoView does the playing.
package io.vov.vitamio;

/**
 * Unlike Vitamio's MediaPlayer, whose constructor takes a Context, this one has a no-argument
 * constructor and holds no player state.
 */
public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public void setPlaybackSpeed(float speed) {
        // The stand-in plays at normal speed only.
    }
}
