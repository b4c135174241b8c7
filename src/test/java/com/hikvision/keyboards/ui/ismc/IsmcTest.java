/*
 * Drives the iSMC mode screens after server login type 1: the video wall, live view and playback.
 * It reuses HcServerTest's overlay, pick, windows and openPtz helpers, so checks read wall 1's
 * native windows the same way. login opens the first iSMC screen with a keyboard device added.
 * tap, scenes and toasted cover the iSMC wall's own window tap, its scene menu and toast text. The
 * wall test saves a scene, changes the wall, then loads the scene to show the saved state returns.
 */
package com.hikvision.keyboards.ui.ismc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hikvision.padsdk.JNIDevObj;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import app.util.PrefsUtils;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.hcserver.HcServerTest;
import com.hikvision.keyboards.ui.ismc.ismcvideowall.ISMCVideoWallActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import shadows.ShadowJNIBusiness;

/** iSMC mode (jobs 22-24); server login type 1 opens the iSMC wall. */
@RunWith(RobolectricTestRunner.class)
public class IsmcTest {

    /** Server login type 1; the platform's cameras are the inputs of a DVR on the keyboard. */
    static Activity login() throws Exception {
        // Server login type 1, a device added to the business layer, then the next activity
        // opened: the iSMC wall for tests that cast it.
        AppFlow.serverLogin(1);
        AppState.getInstance().getBusiness().addDevice(new JNIDevObj("127.0.0.2", 8000, "admin", "Dvr#2024", 0));
        return AppFlow.open(AppFlow.next());
    }

    @Test
    public void ismcWallPicksTheWallPlaysACameraIntoAnOutputSavesTheSceneMovesSplitsClosesLoadsTheSceneAndKeepsTwoOutputsWindowsInAScene() throws Exception {
        ISMCVideoWallActivity wall = (ISMCVideoWallActivity) login();
        TextView title = wall.findViewById(R.id.topbar_title_text);
        // Nothing is done until the wall has loaded and its title reads "Wall 1".
        AppFlow.waitUntil(() -> "Wall 1".contentEquals(title.getText()));

        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.ismc_video_wall_choice));
        ExpandableListView walls = (ExpandableListView) HcServerTest.overlay(wall, R.id.video_wall_expendable_list);
        AppFlow.waitUntil(() -> walls.getExpandableListAdapter().getGroupCount() == 1);
        walls.expandGroup(0);
        // Flat position 1 is the first child of group 0, the only wall.
        walls.performItemClick(null, 1, 1);
        AppFlow.waitUntil(() -> !LoadingManager.isShowing());
        // The chosen wall's id, "1", is kept in preferences under a key for this platform login.
        assertEquals("1", PrefsUtils.getString("192.0.2.10_admin")); // the wall kept for this platform login

        HcServerTest.pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_cam));
        FrameLayout container = wall.findViewById(R.id.video_wall_window_container);
        AppFlow.waitUntil(() -> container.getChildCount() == 1);
        assertEquals(1, HcServerTest.windows()[0].winInfo[0].cycInfo[0].chan);
        AppFlow.click(HcServerTest.overlay(wall, R.id.tab_list));
        ((TextView) HcServerTest.overlay(wall, R.id.search_text)).setText("nothing");
        AppFlow.click(HcServerTest.overlay(wall, R.id.search_btn));
        // A search that matches nothing must give the no-resources toast.
        AppFlow.waitUntil(() -> toasted(wall, R.string.node_no_resources));
        AppFlow.click(HcServerTest.overlay(wall, R.id.close_btn));

        // The wall is in its scene 1: the screen saves the window on output 1 into it.
        scenes(wall);
        // Waits for the scene list to appear before the loading check and the save.
        HcServerTest.overlay(wall, R.id.scene_list);
        assertFalse(LoadingManager.isShowing()); // no loading left over the scene list
        AppFlow.click(HcServerTest.overlay(wall, R.id.scene_save_text));
        AppFlow.waitUntil(() -> toasted(wall, R.string.save_success));

        // A long press unlocks the window, a drag by its width moves it one output to the right.
        View window = container.getChildAt(0);
        int[] at = new int[2];
        window.getLocationInWindow(at);
        // A point at the window's centre. The 700 ms idle after the down makes the long press that
        // unlocks the window. The move by one window width then carries it to the next output.
        float x = at[0] + window.getWidth() / 2f, y = at[1] + window.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, x + window.getWidth(), y, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, x + window.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // One output to the right is x 1920, while y stays 0.
        AppFlow.waitUntil(() -> HcServerTest.windows()[0].x == 1920);
        assertEquals(0, HcServerTest.windows()[0].y);

        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.ismc_video_wall_divided));
        HcServerTest.pick((AbsListView) HcServerTest.overlay(wall, R.id.divide_list), 1);
        // Item 1 of the division list splits the window into 4.
        AppFlow.waitUntil(() -> HcServerTest.windows()[0].mult == 4);

        AppFlow.click(window.findViewById(R.id.video_wall_win_del));
        AppFlow.waitUntil(() -> container.getChildCount() == 0);
        assertEquals(0, HcServerTest.windows().length);

        scenes(wall);
        // Scene 0 holds the window as it was saved: at x 0 with channel 1.
        HcServerTest.pick((AbsListView) HcServerTest.overlay(wall, R.id.scene_list), 0);
        AppFlow.waitUntil(() -> container.getChildCount() == 1);
        assertEquals(0, HcServerTest.windows()[0].x);
        assertEquals(1, HcServerTest.windows()[0].winInfo[0].cycInfo[0].chan);

        // A camera found by name plays into output 2; the scene saved then brings back both outputs' windows.
        HcServerTest.pick(wall.findViewById(R.id.output_grid_view), 1);
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.tab_list));
        ((TextView) HcServerTest.overlay(wall, R.id.search_text)).setText("Camera 2");
        AppFlow.click(HcServerTest.overlay(wall, R.id.search_btn));
        HcServerTest.pick((AbsListView) HcServerTest.overlay(wall, R.id.panel_cam_list), 0);
        // A second window is needed on output 1 with channel 2. The cycInfo length check keeps
        // index 0 from being read while the window is still empty.
        AppFlow.waitUntil(() -> container.getChildCount() == 2 && !LoadingManager.isShowing()
                && Arrays.stream(HcServerTest.windows()).anyMatch(w -> w.x == 1920 && w.winInfo[0].cycInfo.length > 0 && w.winInfo[0].cycInfo[0].chan == 2));
        AppFlow.click(HcServerTest.overlay(wall, R.id.close_btn));
        scenes(wall);
        AppFlow.click(HcServerTest.overlay(wall, R.id.scene_save_text));
        AppFlow.waitUntil(() -> !LoadingManager.isShowing());
        // Closes the newer window first, at index 1, so index 0 stays valid. The count then falls
        // from 2 to 1 to 0.
        for (int left = 1; left >= 0; left--) { // a tap selects a window, its cross closes it
            View win = container.getChildAt(left);
            tap(wall, win);
            AppFlow.click(win.findViewById(R.id.video_wall_win_del));
            // An effectively final copy of left for the lambda.
            int count = left;
            AppFlow.waitUntil(() -> container.getChildCount() == count && !LoadingManager.isShowing());
        }
        scenes(wall);
        HcServerTest.pick((AbsListView) HcServerTest.overlay(wall, R.id.scene_list), 0);
        // Loading the scene saved with both windows must bring both back.
        AppFlow.waitUntil(() -> container.getChildCount() == 2 && !LoadingManager.isShowing());
    }

    @Test
    public void ismcWallOfFiveByFiveStepsToTheNextCameraEnlargesSteersThePtzCapturesShowsTheMapsRegionAndRaisesAWindow() throws Exception {
        PrefsUtils.putString("u_disk_path", new java.io.File("target/udisk").getAbsolutePath()); // a U disk takes captures
        // A 5 by 5 wall with its last flag off. The map picks which part of it the output grid
        // shows.
        ShadowJNIBusiness.setPlatformWall(5, 5, false); // over 4 x 4: the map picks the part shown
        ISMCVideoWallActivity wall = (ISMCVideoWallActivity) login();
        HcServerTest.pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_cam));
        AppFlow.waitUntil(() -> HcServerTest.windows().length == 1 && !LoadingManager.isShowing());
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_next));
        AppFlow.waitUntil(() -> HcServerTest.windows()[0].winInfo[0].cycInfo[0].chan == 2);
        AppFlow.click(HcServerTest.overlay(wall, R.id.close_btn));
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.ismc_wall_enlarge_text));
        // The enlarge entry sets isEnlarge 1 on the native window.
        AppFlow.waitUntil(() -> HcServerTest.windows()[0].winInfo[0].isEnlarge == 1);

        AppFlow.click(HcServerTest.openPtz(wall)); // the panel's lamp on is the native command 2 with parameter 0
        AppFlow.waitUntil(() -> "2/0/0/0".equals(ShadowJNIBusiness.getSetting("ptz")));
        // Calls the native exception callback with type 6; the wall must answer with the
        // capture-success toast.
        ShadowJNIBusiness.getExceptCallBack().fCallBack(6, 0, 0); // the platform asks for a capture
        AppFlow.waitUntil(() -> toasted(wall, R.string.hint_capture_succ));

        AppFlow.click(wall.findViewById(R.id.topbar_map_frame));
        View region = wall.findViewById(R.id.video_wall_map_win); // the whole wall, 490 px for 5 columns
        // 490 px for 5 columns is 98 px a column.
        AppFlow.waitUntil(() -> region.getWidth() == 490);
        int[] at = new int[2];
        region.getLocationInWindow(at);
        float x = at[0] + region.getWidth() - 5, y = at[1] + region.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The pointer starts 5 px inside the region's right edge and moves 40 px left per step,
        // capped at 4, so 160 px in all.
        for (int step = 0; step <= 5; step++) { // its right edge dragged 160 px left: columns 1 to 4
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wall.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, action, x - 40 * Math.min(step, 4), y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        GridView outputs = wall.findViewById(R.id.output_grid_view);
        // The shown part is 4 columns of the 5 rows, so the grid has 4 columns and 4 x 5 = 20
        // outputs.
        AppFlow.waitUntil(() -> outputs.getNumColumns() == 4 && outputs.getAdapter().getCount() == 20);

        HcServerTest.pick(outputs, 1); // a second window, then a tap raises the first over it
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_3));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_cam));
        AppFlow.waitUntil(() -> HcServerTest.windows().length == 2 && !LoadingManager.isShowing());
        AppFlow.click(HcServerTest.overlay(wall, R.id.close_btn));
        // Taps the first window in the container, which raises it over the second; the native list
        // must then show hWin 1 at index 1.
        tap(wall, ((FrameLayout) wall.findViewById(R.id.video_wall_window_container)).getChildAt(0));
        AppFlow.waitUntil(() -> HcServerTest.windows()[1].hWin == 1);
    }

    /**
     * True only when a toast exists and its toast_txt text equals the given string resource.
     */
    static boolean toasted(Activity screen, int text) {
        return ShadowToast.getLatestToast() != null && screen.getString(text)
                .contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText());
    }

    /** A tap on a window of the wall. */
    static void tap(Activity wall, View win) {
        // Down and up 50 ms apart, 20 px inside the window's top left corner, sent through the
        // activity so the wall's touch handling sees them.
        int[] at = new int[2];
        win.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
    }

    /**
     * Opens the wall's scene panel from the more menu; callers then use scene_list or
     * scene_save_text.
     */
    static void scenes(Activity wall) {
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.ismc_video_wall_scene));
    }

    @Test
    public void ismcLivePlaysACamera() throws Exception {
        Activity wall = login();
        AppFlow.click(wall.findViewById(R.id.topbar_menu_image));
        // Item 1 of the menu list opens live view.
        HcServerTest.pick(wall.findViewById(R.id.ivms_menu_list), 1);
        Activity live = AppFlow.open(AppFlow.next());
        AppFlow.click(live.findViewById(R.id.chan_btn));
        AppFlow.click(HcServerTest.overlay(live, R.id.num_panel_btn_1));
        AppFlow.click(HcServerTest.overlay(live, R.id.num_panel_btn_cam));
        View window = live.findViewById(R.id.play_window_1);
        // Playing is shown by the window's status bar becoming visible.
        AppFlow.waitUntil(() -> window.findViewById(R.id.status_bar).getVisibility() == View.VISIBLE);
        assertEquals("1_Camera 1", ((TextView) window.findViewById(R.id.chan_text)).getText().toString());
    }

    @Test
    public void ismcPlaybackPlaysTheRecordsOfACamera() throws Exception {
        Activity wall = login();
        HcServerTest.pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_cam));
        AppFlow.waitUntil(() -> HcServerTest.windows().length == 1);
        AppFlow.click(HcServerTest.overlay(wall, R.id.close_btn));
        AppFlow.click(wall.findViewById(R.id.topbar_more_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.ismc_video_wall_back));
        Activity back = AppFlow.open(AppFlow.next());
        Thread.sleep(1000); // the panel takes no resource within a second of its start
        AppFlow.click(back.findViewById(R.id.num_panel_btn_1));
        AppFlow.click(back.findViewById(R.id.num_panel_btn_cam));
        // Keying a camera in playback raises a dialog; its save button starts playback, setting
        // native mode 2.
        AppFlow.click(ShadowDialog.getLatestDialog().findViewById(R.id.type_device_save));
        AppFlow.waitUntil(() -> HcServerTest.windows()[0].winInfo[0].mode == 2);
    }
}
