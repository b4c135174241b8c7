/*
 * Callback that passes a listener one selected-or-not boolean state.
 */
package app.live.play;

public interface ToggleListener {
    void onToggle(boolean selected);
}
