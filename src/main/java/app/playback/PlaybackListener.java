/*
 * Callback contract with one hook for playback starting and one for stopping.
 */
package app.playback;

public interface PlaybackListener {
    void onPlayStarted();
    void onPlayStopped();
}
