/*
 * Drives the HC server mode screens after server login type 4: the video wall, live view with full
 * screen, and playback. Shared helpers find overlays the screen added to its window manager, click
 * list items once their adapters fill, and read wall 1's windows from the native layer. Tests then
 * check both the UI and those native windows. openWall prepares a loaded wall, and playCamera
 * plays camera 1 into the first output of it. Gestures are built from raw MotionEvents sent to the
 * activity, and the main looper is idled where a long press or a double tap needs time to pass.
 * IsmcTest reuses overlay, pick, windows and openPtz.
 */
package com.hikvision.keyboards.ui.hcserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWinPosition;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.hcserver.hcback.HCBackActivity;
import com.hikvision.keyboards.ui.hcserver.hclive.HCLiveActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.hcserver.hcwall.HCWallActivity;
import com.hikvision.keyboards.ui.serverlive.serverfullscreen.ServerFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import shadows.ShadowJNIBusiness;

/** HC server mode: wall, live with full screen and playback (jobs 18-21); server login type 4 opens it. */
@RunWith(RobolectricTestRunner.class)
public class HcServerTest {

    /** A view of the overlays (side panel, channel panel, popups) the screen added to its window manager. */
    public static View overlay(Activity screen, int id) {
        // A one-element array, because the polled lambda must set the result and Java lambdas
        // cannot assign local variables.
        View[] found = new View[1];
        AppFlow.waitUntil(() -> {
            // Window-manager views are walked newest first, and only those whose context is this
            // screen count, so overlays of other activities are skipped. waitUntil keeps polling
            // until the overlay exists.
            List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
            for (int i = views.size() - 1; i >= 0 && found[0] == null; i--) {
                found[0] = views.get(i).getContext() == screen ? views.get(i).findViewById(id) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits until the adapter holds at least position + 1 items, then builds that item's view and
     * clicks it, with the position also used as the item id.
     */
    public static void pick(AbsListView list, int position) {
        AppFlow.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Windows of wall 1 as the native business layer holds them, so tests check the wall's real
     * state rather than the drawn views.
     */
    public static JNIWinPosition[] windows() {
        return AppState.getInstance().getBusiness().getAllWallWin(1);
    }

    /** The HC wall that server login type 4 opens, loaded, with a keyboard device whose cameras the platform holds. */
    static HCWallActivity openWall() {
        // Server login type 4 leads to the HC wall, which is opened after a device is added to the
        // business layer.
        AppFlow.serverLogin(4);
        AppState.getInstance().getBusiness().addDevice(new JNIDevObj("127.0.0.2", 8000, "admin", "Dvr#2024", 0));
        HCWallActivity wall = (HCWallActivity) AppFlow.open(AppFlow.next());
        TextView title = wall.findViewById(R.id.topbar_title_text);
        // The title turns to "Wall 1" once the wall has loaded; tests start only after that.
        AppFlow.waitUntil(() -> "Wall 1".contentEquals(title.getText()));
        return wall;
    }

    /** Camera 1 into the first output by the channel panel's keypad; the new window is selected. */
    static View playCamera(HCWallActivity wall) {
        // Selects output 0 first, so the camera keyed on the channel panel goes into that output.
        pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_cam));
        FrameLayout container = wall.findViewById(R.id.video_wall_window_container);
        AppFlow.waitUntil(() -> container.getChildCount() == 1);
        // The first window's first cycle entry must hold channel 1, the number keyed in.
        assertEquals(1, windows()[0].winInfo[0].cycInfo[0].chan);
        return container.getChildAt(0);
    }

    @Test
    public void hcWallPicksAWallPlaysACameraIntoAnOutputSavesTheSceneMovesSplitsClosesRefusesAnUnknownCameraLoadsTheSceneAndPlaysACameraFoundByName() throws Exception {
        HCWallActivity wall = openWall();

        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_wall_img));
        ExpandableListView walls = (ExpandableListView) overlay(wall, R.id.video_wall_expendable_list);
        AppFlow.waitUntil(() -> walls.getExpandableListAdapter().getGroupCount() == 1);
        // The list uses flat positions: position 0 is group 0 and position 1 is its first child,
        // the only wall.
        walls.expandGroup(0);
        walls.performItemClick(null, 1, 1);
        AppFlow.waitUntil(() -> !walls.isShown() && !LoadingManager.isShowing()); // the wall's reload clears a selection
        assertEquals(1, AppState.getInstance().getHcWall().wallId);

        View window = playCamera(wall);
        FrameLayout container = wall.findViewById(R.id.video_wall_window_container);
        // The scene save below stores the selected output's window, so output 0 is selected again
        // first.
        pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_scene_img));
        AppFlow.click(overlay(wall, R.id.scene_save_text)); // the output's window, as the wall's current scene 1
        AppFlow.waitUntil(() -> !LoadingManager.isShowing());
        // A long press selects the window, then a drag of half a cell (80 px of 160) moves it.
        int[] at = new int[2];
        window.getLocationInWindow(at);
        // All events of the gesture share one down time. Steps 1 to 4 move 20 px each, capped at
        // 4, so x ends 80 px right of the start.
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + window.getWidth() / 2f + 20 * Math.min(step, 4);
            wall.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, at[1] + window.getHeight() / 2f, 0));
            // 700 ms idle after each event; the one after ACTION_DOWN lets the long press fire
            // before the moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        // 80 px is half of a 160 px cell; with 1920 per output, half an output is 960.
        AppFlow.waitUntil(() -> windows()[0].x == 960 && !LoadingManager.isShowing());

        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_division_img));
        // Item 1 of the division list splits the window into 4.
        pick((AbsListView) overlay(wall, R.id.divide_list), 1);
        AppFlow.waitUntil(() -> windows()[0].mult == 4);

        AppFlow.click(window.findViewById(R.id.video_wall_win_del));
        AppFlow.waitUntil(() -> container.getChildCount() == 0);
        assertEquals(0, windows().length);
        // Clears the old toast, so the wait below can only succeed on a new one.
        ShadowToast.reset(); // the scene's saved toast
        pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(overlay(wall, R.id.num_panel_btn_9));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_cam));
        AppFlow.waitUntil(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt);
        // Camera 9 has no input, so the screen must show the error message for code 25.
        assertEquals(ErrorHelper.getErrMessage(25), toast.getText().toString());

        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_scene_img));
        pick((AbsListView) overlay(wall, R.id.scene_list), 0);
        AppFlow.waitUntil(() -> container.getChildCount() == 1);
        // The loaded scene brings back the window as it was saved: at x 0 before the move and
        // unsplit before the division.
        assertEquals(0, windows()[0].x);
        assertEquals(1, windows()[0].mult);
        pick(wall.findViewById(R.id.output_grid_view), 1);
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        // Output 1 is selected, so the opened window lands at x 1920, the second output's start.
        AppFlow.click(overlay(wall, R.id.toolbar_open_win_img)); // a window on the second output
        AppFlow.waitUntil(() -> windows().length == 2 && windows()[1].x == 1920 && container.getChildCount() == 2
                && !LoadingManager.isShowing());
        AppFlow.click(overlay(wall, R.id.tab_list)); // a camera found by name plays in that window
        ((TextView) overlay(wall, R.id.search_text)).setText("Camera 3");
        AppFlow.click(overlay(wall, R.id.search_btn));
        pick((AbsListView) overlay(wall, R.id.panel_cam_list), 0);
        // Searching "Camera 3" and picking the first hit must put channel 3 into the window at x
        // 1920.
        AppFlow.waitUntil(() -> Arrays.stream(windows()).anyMatch(w -> w.x == 1920 && w.winInfo[0].cycInfo[0].chan == 3)
                && !LoadingManager.isShowing());
        // Removes every overlay this wall added to the shadow window manager before the test ends.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wall.getWindowManager())).getViews()) {
            if (view.getContext() == wall) {
                wall.getWindowManager().removeViewImmediate(view);
            }
        }
    }

    /** A tap on the PTZ panel's floating button (the overlay image with no id) opens the panel. */
    public static View openPtz(Activity screen) {
        // The floating button is picked from this screen's overlays as an ImageView with no id. A
        // down from touch and an up at (1, 1) form the tap that opens the panel; the lamp view is
        // returned once it shows.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (view.getContext() == screen && view.getId() == View.NO_ID && view instanceof android.widget.ImageView) {
                touch(view);
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        return overlay(screen, R.id.ptz_lamp_iv);
    }

    @Test
    public void hcLedWallOpensADraggedWindowStepsToTheNextCameraSwitchesTheStreamEnlargesSteersThePtzClosesAndRefreshes() throws Exception {
        // A platform wall of 2 by 2 with its last flag set; the test then checks that the LED
        // output view is visible.
        ShadowJNIBusiness.setPlatformWall(2, 2, true);
        HCWallActivity wall = openWall();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.output_led_recycle).getVisibility());
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_open_win_img));
        FrameLayout container = wall.findViewById(R.id.video_wall_window_container);
        int[] at = new int[2];
        container.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The container-relative pointer starts at (100, 10) and moves 30 px across and 40 px down
        // per step for 4 steps. That drags 120 by 160 px over the upper left output.
        for (int step = 0; step <= 5; step++) { // a drag over the upper left output
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int by = Math.min(step, 4);
            wall.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, action, at[0] + 100 + 30 * by, at[1] + 10 + 40 * by, 0));
        }
        AppFlow.waitUntil(() -> windows().length == 1 && container.getChildCount() == 1);
        View window = container.getChildAt(0);
        window.getLocationInWindow(at);
        down = SystemClock.uptimeMillis();
        // A down and up 80 px across and 100 px down inside the new window selects it for the
        // channel panel.
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 80, at[1] + 100, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + 80, at[1] + 100, 0));
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_cam));
        // Exactly one cycle entry with channel 1 proves the camera went into the dragged window.
        AppFlow.waitUntil(() -> windows()[0].winInfo[0].cycInfo.length == 1 && windows()[0].winInfo[0].cycInfo[0].chan == 1
                && !LoadingManager.isShowing());
        // The next key steps the window from camera 1 to camera 2.
        AppFlow.click(overlay(wall, R.id.num_panel_btn_next));
        AppFlow.waitUntil(() -> windows()[0].winInfo[0].cycInfo[0].chan == 2);
        AppFlow.click(overlay(wall, R.id.close_btn));

        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_stream_img));
        TextView stream = (TextView) overlay(wall, R.id.toolbar_stream_text);
        AppFlow.waitUntil(() -> wall.getString(R.string.video_wall_toolbar_sub).contentEquals(stream.getText()));
        // Switching to the sub stream sets streamType 1 in the native window.
        assertEquals(1, windows()[0].winInfo[0].streamType);
        AppFlow.click(overlay(wall, R.id.toolbar_enlarge_img));
        AppFlow.waitUntil(() -> windows()[0].winInfo[0].isEnlarge == 1);
        View lamp = openPtz(wall);
        AppFlow.click(lamp); // the panel's lamp on is the native command 2 with parameter 0
        AppFlow.waitUntil(lamp::isSelected);
        assertEquals("2/0/0/0", ShadowJNIBusiness.getSetting("ptz"));
        AppFlow.click(window.findViewById(R.id.video_wall_win_del));
        AppFlow.waitUntil(() -> windows().length == 0 && container.getChildCount() == 0);
        // Creates a window on wall 1 straight in the business layer. Only the refresh below can
        // make it appear in the container.
        AppState.getInstance().getBusiness().createWallWin(1, 2, 2); // opened elsewhere: the refresh shows it
        AppFlow.click(wall.findViewById(R.id.topbar_refresh_frame));
        AppFlow.waitUntil(() -> container.getChildCount() == 1);
    }

    @Test
    public void hcLedWallDragRectangleFollowsAMoveStraightSideways() throws Exception {
        ShadowJNIBusiness.setPlatformWall(2, 2, true);
        HCWallActivity wall = openWall();
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_open_win_img));
        FrameLayout container = wall.findViewById(R.id.video_wall_window_container);
        int[] at = new int[2];
        container.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Pointer x runs 40, 90, 155, 220, 285 and y runs 10, then 60 from step 1 on. Only the
        // first move goes down; the span across is 285 - 40 = 245. No up is sent, so the drawn
        // rectangle is measured mid-drag.
        for (int step = 0; step <= 4; step++) { // down and across by 50, then only across to 245
            int action = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            wall.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, action, at[0] + 40 + 65 * step - 15 * Math.min(step, 1), at[1] + 10 + 50 * Math.min(step, 1), 0));
        }
        assertEquals(245, container.getChildAt(container.getChildCount() - 1).getLayoutParams().width);
    }

    /**
     * A lone ACTION_DOWN at (1, 1) in the view's own coordinates, which is enough for the play
     * windows and the PTZ button used here to count a touch.
     */
    static void touch(View window) {
        window.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void hcLivePlaysTwoChannelsAndGoesFullScreenOnADoubleTap() throws Exception {
        HCWallActivity wall = openWall();
        // Item 1 of the menu list opens HC live.
        pick(wall.findViewById(R.id.ivms_menu_list), 1);
        HCLiveActivity live = (HCLiveActivity) AppFlow.open(AppFlow.next());
        int[] windows = {R.id.play_window_1, R.id.play_window_2};
        AppFlow.click(live.findViewById(R.id.win_mode_btn));
        // The 4-way division gives the screen both play windows used below.
        AppFlow.click(overlay(live, R.id.pop_divided_4_img));
        AppFlow.click(live.findViewById(R.id.chan_btn));
        for (int chan = 1; chan <= 2; chan++) {
            // Touching a window selects it, so the keyed camera plays there: camera 1 in window 1,
            // camera 2 in window 2.
            touch(live.findViewById(windows[chan - 1]));
            AppFlow.click(overlay(live, chan == 1 ? R.id.num_panel_btn_1 : R.id.num_panel_btn_2));
            AppFlow.click(overlay(live, R.id.num_panel_btn_cam));
            PlayWindowView view = live.findViewById(windows[chan - 1]);
            // The status bar shows once the window is playing.
            AppFlow.waitUntil(() -> view.statusBar.isShown());
        }
        View first = live.findViewById(windows[0]);
        touch(first);
        // Two touches 100 ms apart on the first window make the double tap that opens full screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(first);
        ServerFullScreenActivity full = (ServerFullScreenActivity) AppFlow.open(AppFlow.next());
        PlayWindowView one = full.findViewById(R.id.play_win_view);
        AppFlow.waitUntil(() -> one.statusBar.isShown());
        // The full-screen window plays the first window's channel, shown as number, underscore and
        // name.
        assertEquals("1_Camera 1", one.channelText.getText().toString());
    }

    @Test
    public void hcPlaybackPlaysTheSelectedWindowsRecords() throws Exception {
        HCWallActivity wall = openWall();
        playCamera(wall);
        AppFlow.click(wall.findViewById(R.id.topbar_playback_frame));
        // Playback starts from the wall with camera 1 already in the selected window.
        HCBackActivity back = (HCBackActivity) AppFlow.open(AppFlow.next());
        AppFlow.click(back.findViewById(R.id.num_panel_btn_1));
        AppFlow.click(back.findViewById(R.id.num_panel_btn_cam));
        // Keying camera 1 in playback switches the native window to mode 2.
        AppFlow.waitUntil(() -> windows()[0].winInfo[0].mode == 2);
        AppFlow.click(back.findViewById(R.id.fast_speed_btn)); // from the normal speed (4 of 1..16) to double
        AppFlow.waitUntil(() -> ShadowToast.getLatestToast() != null
                && "2x".contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText()));
    }
}
