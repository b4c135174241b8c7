/*
 * Drives the video wall screens under Robolectric as a user would. Each test logs the keyboard in
 * with a DVR and a two-camera group added through the web callback, then binds the DVR's first
 * output to the wall's first cell on the configuration screen. It then plays, moves, splits, saves
 * scenes, plays back or steers the resulting wall window. The helpers share no fields; they chain
 * through app singletons, the main looper and the window manager's views, so openWall must come
 * before bindFirstOutput, and wallWithWindow before anything that reads wallWindow. Results are
 * read back through AppState's business layer and ShadowJNIBusiness, polled with
 * AppFlow.waitUntil, and each test uses its own DVR address.
 */
package com.hikvision.keyboards.ui.videowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hikvision.padsdk.JNIWebDevInfo;
import android.hikvision.padsdk.JNIWebLoopInfo;
import android.hikvision.padsdk.JNIWinPosition;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.win.WinSlot;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.playback.PlaybackTest;
import com.hikvision.keyboards.ui.videowall.config.VideoWallCfgActivity;
import com.hikvision.keyboards.ui.videowall.operate.VideoWallOprActivity;
import com.hikvision.keyboards.ui.videowall.playback.VideoWallBackActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.web.WebService;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shadows.ShadowJNIBusiness;

/** Keyboard video wall: operation, configuration and wall playback (jobs 15-17). */
@RunWith(RobolectricTestRunner.class)
public class VideoWallTest {

    /** Keyboard login onto the wall page (kb_menu_tag 2), with a DVR and a group of its cameras 1, 2 added by the web configuration. */
    private static VideoWallOprActivity openWall(String address) {
        AppFlow.passHardwareCheck();
        Robolectric.buildService(WebService.class).create(); // as Android starts the app's web service
        // The web callback only exists once the service has set it up, and the two configuration
        // calls below would dereference null without this wait.
        AppFlow.waitUntil(() -> ShadowJNIBusiness.getWebCallBack() != null);
        JNIWebDevInfo dvr = new JNIWebDevInfo("", address, 8000, "admin", "Dvr12345", "", 0);
        // Operation code 3 is the add used throughout these tests, and 0 means the callback
        // accepted it; a non-zero result fails here before login.
        assertEquals(0, ShadowJNIBusiness.getWebCallBack().webDevCfg(3, 1, new JNIWebDevInfo[] {dvr}));
        // The group's camera array {1, 2} is what later lets the group tab put two cycle entries
        // into the window, and lets next/previous step between channels 1 and 2.
        assertEquals(0, ShadowJNIBusiness.getWebCallBack().webLoopCfg(3, 1, new JNIWebLoopInfo[] {
                new JNIWebLoopInfo(0, "lobby", 5, 2, new int[] {1, 2})}));
        // The cast fails with ClassCastException if menu tag 2 opens any page other than the wall
        // operation screen.
        return (VideoWallOprActivity) AppFlow.loginKeyboard(2);
    }

    /** A view of the floating panels (toolbar, channel panel, popups) the screen adds to its window manager. */
    private static View overlay(Activity activity, int id) {
        // A one-slot array because the lambda can only capture effectively final locals; it holds
        // the match from the poll that returned true.
        View[] found = new View[1];
        AppFlow.waitUntil(() -> {
            // Floating panels are separate roots added to the window manager, not children of the
            // activity's content, so every root is searched.
            for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
                found[0] = root.findViewById(id);
                // A panel still attached but hidden fails isShown, so the wait keeps polling until
                // the panel is actually visible.
                if (found[0] != null && found[0].isShown()) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A long press in the middle of a wall window selects it for moving; then it is dragged by dx, dy. */
    private static void longPress(View win, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = win.getWidth() / 2, y = win.getHeight() / 2;
        // The touch starts at the window's centre, so the move below stays inside it for small dx,
        // dy.
        win.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down while the main looper runs 700 ms of delayed work, so long-press
        // handling posted on that looper fires before the move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Event times continue from the idle, at 800 and 900 ms after the down; with dx and dy of
        // 0 the press only selects the window without moving it.
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // The trailing idle lets work posted by the up event, such as the move request, run before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A view of the shown dialogs (the loading dialog may be the latest one). */
    private static View dialogView(int id) {
        // All shown dialogs are searched, not only the latest, because a loading dialog opened by
        // the same action can sit on top of the one wanted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        // Fails at once rather than waiting, so the dialog must already be open when this is
        // called.
        throw new AssertionError("no dialog view " + id);
    }

    private static void tapItem(AbsListView list, int position) {
        // The child count only covers rows that have been laid out, so position must fall within
        // the visible rows or the wait never ends.
        AppFlow.waitUntil(() -> list.getChildCount() > position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // as AppFlow.click: no rapid repeat
        // The clicked view passed to the listener is null, so the app's item handler must work
        // from position and id alone.
        list.performItemClick(null, position, position);
    }

    private static String toast() {
        // Reads the text from the app's custom toast layout; it throws if no toast has been shown
        // yet, which is why the playback test checks getLatestToast for null first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    private static JNIWinPosition wallWindow() {
        // Queries the business layer directly, so assertions see what was sent for the local wall
        // rather than what the screen draws; callers assume at most one window and get null when
        // there is none.
        JNIWinPosition[] wins = AppState.getInstance().getBusiness().getAllWallWin(AppState.getInstance().getLocalWall().wallId);
        return wins == null || wins.length == 0 ? null : wins[0];
    }

    /** Binds the DVR's first output to the wall's first cell through the configuration screen. */
    private static VideoWallCfgActivity bindFirstOutput(VideoWallOprActivity wall) {
        // The toolbar is a floating panel, so its configuration icon is reached through overlay
        // after this click opens it.
        AppFlow.click(wall.findViewById(R.id.topbar_tools_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_cfg_img));
        // AppFlow.next gives the intent the click started, and open builds the configuration
        // activity from it.
        VideoWallCfgActivity cfg = (VideoWallCfgActivity) AppFlow.open(AppFlow.next());
        // Tapping cell 0 opens the output picker dialog, searched through dialogView below.
        tapItem((GridView) cfg.findViewById(R.id.output_grid_view), 0);
        ExpandableListView outputs = (ExpandableListView) dialogView(R.id.video_wall_expendable_list);
        // The groups come from the device added in openWall, so the picker is empty until that
        // list has loaded.
        AppFlow.waitUntil(() -> outputs.getExpandableListAdapter().getGroupCount() > 0);
        int child = 0;
        // Skips disabled slots to find the first free output of the first device; the loop has no
        // bound, so group 0 must hold an enabled slot.
        while (!((WinSlot) outputs.getExpandableListAdapter().getChild(0, child)).enabled) {
            child++;
        }
        // The group is expanded before the flat position is computed, because children of a
        // collapsed group have no row to tap.
        outputs.expandGroup(0);
        tapItem(outputs, outputs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)));
        // A non-empty device label is the sign that the binding reached the screen.
        AppFlow.waitUntil(() -> ((TextView) cfg.findViewById(R.id.video_wall_device_text)).length() > 0);
        return cfg;
    }

    @Test
    public void configurationBindsDeletesAnOutputAndRenamesTheWall() {
        VideoWallCfgActivity cfg = bindFirstOutput(openWall("127.0.0.2"));
        // The first free output of a freshly added DVR is labelled "Output 1".
        assertEquals("Output 1", ((TextView) cfg.findViewById(R.id.video_wall_output_text)).getText().toString());

        GridView grid = cfg.findViewById(R.id.output_grid_view);
        // The long click goes straight to the grid's listener with the first cell's view, which
        // brings up the delete control clicked next.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        AppFlow.click(cfg.findViewById(R.id.video_wall_output_del));
        // The cleared device label confirms that the binding was removed.
        AppFlow.waitUntil(() -> ((TextView) cfg.findViewById(R.id.video_wall_device_text)).length() == 0);

        AppFlow.click(cfg.findViewById(R.id.title_edit));
        ((TextView) dialogView(R.id.video_wall_name)).setText("Lobby");
        ((TextView) dialogView(R.id.video_wall_row)).setText("99999999999");
        AppFlow.click(dialogView(R.id.video_wall_save));
        // The dialog stays open after the refused save, since the following lines still find its
        // fields through dialogView.
        assertEquals(cfg.getString(R.string.video_wall_row_range), toast());
        ((TextView) dialogView(R.id.video_wall_row)).setText("2");
        ((TextView) dialogView(R.id.video_wall_col)).setText("3");
        AppFlow.click(dialogView(R.id.video_wall_save));
        // With 2 rows and 3 columns the grid holds 2 × 3 = 6 cells, confirming that the new size
        // was saved.
        AppFlow.waitUntil(() -> grid.getCount() == 6);
        // endsWith leaves room for any prefix the title shows before the wall's name.
        assertTrue(((TextView) cfg.findViewById(R.id.title_text)).getText().toString().endsWith("Lobby"));
    }
    /** Camera 1 played into the bound output: a wall window appears with it. */
    private static VideoWallOprActivity wallWithWindow(String address) throws InterruptedException {
        VideoWallOprActivity wall = openWall(address);
        // The configuration screen is finished so that the wall screen, which was opened first, is
        // the one driven next.
        bindFirstOutput(wall).finish();
        // The toolbar opened by bindFirstOutput is still up, and its refresh reloads the wall
        // after a binding made on another screen.
        AppFlow.click(overlay(wall, R.id.toolbar_refresh_img));
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        // Selects the bound cell as the target, so the camera key below plays into that output.
        tapItem((GridView) wall.findViewById(R.id.output_grid_view), 0);
        camera(wall, R.id.num_panel_btn_1);
        ViewGroup windows = wall.findViewById(R.id.video_wall_window_container);
        AppFlow.waitUntil(() -> windows.getChildCount() == 1);
        // The first cycle entry of the first window carries the camera just keyed, channel 1.
        assertEquals(1, wallWindow().winInfo[0].cycInfo[0].chan);
        return wall;
    }

    /** The channel panel's keypad: a number, then CAM (the panel drops a second camera within a second). */
    private static void camera(Activity wall, int digit) throws InterruptedException {
        // A real one-second sleep, not a looper idle, so a repeat guard measured on the clock is
        // passed even when two camera keys come in a row.
        Thread.sleep(1000);
        AppFlow.click(overlay(wall, digit));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_cam));
    }

    @Test
    public void operationPlaysACameraIntoAnOutputThenMovesSplitsScenesAndClosesTheWindow() throws Exception {
        VideoWallOprActivity wall = wallWithWindow("127.0.0.3");
        ViewGroup windows = wall.findViewById(R.id.video_wall_window_container);
        longPress(windows.getChildAt(0), 50, 30);
        // An x above 0 shows that the drag reached the wall as a move of the window.
        AppFlow.waitUntil(() -> wallWindow().x > 0);

        AppFlow.click(wall.findViewById(R.id.topbar_tools_frame)); // selecting the window closed the toolbar
        AppFlow.click(overlay(wall, R.id.toolbar_scene_img));
        // Saves a scene while the window is still undivided, so recalling it later must bring back
        // mult 1.
        AppFlow.click(overlay(wall, R.id.scene_save_text));
        AppFlow.click(overlay(wall, R.id.toolbar_division_img));
        // The divide list's second entry splits the window so that mult becomes 4.
        tapItem((AbsListView) overlay(wall, R.id.divide_list), 1);
        AppFlow.waitUntil(() -> wallWindow().mult == 4);
        AppFlow.click(overlay(wall, R.id.toolbar_scene_img));
        tapItem((AbsListView) overlay(wall, R.id.scene_list), 0);
        // Waiting for the loading dialog to go keeps the next long press from landing while the
        // scene is still being applied.
        AppFlow.waitUntil(() -> wallWindow().mult == 1 && !LoadingManager.isShowing());

        // A press with no drag only selects the window, which shows its own delete button.
        longPress(windows.getChildAt(0), 0, 0);
        AppFlow.click(windows.getChildAt(0).findViewById(R.id.video_wall_win_del));
        // Both the view and the business layer must be empty, so the delete removed the window on
        // the wall and not just on screen.
        AppFlow.waitUntil(() -> windows.getChildCount() == 0 && wallWindow() == null);
        camera(wall, R.id.num_panel_btn_1);
        // With no window left, keying a camera must only prompt for a window or output first.
        assertEquals(wall.getString(R.string.select_window_output_first), toast());

        // The map shows the wall's grid with its cell labels.
        AppFlow.click(wall.findViewById(R.id.topbar_map_frame));
        // A 400×300 ARGB bitmap gives the map view something to draw into; Robolectric's legacy
        // canvas records draw calls instead of pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        wall.findViewById(R.id.video_wall_map_container).draw(canvas);
        // The first text drawn is the label of the first cell, row 1 and column 1.
        assertEquals("1-1", ((ShadowLegacyCanvas) shadowOf(canvas)).getDrawnTextEvent(0).text);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land") // the keyboard's screen: 15 s a pixel on the time bar
    public void playbackPlaysTheSelectedWindowsRecordsChangesSpeedSeeksAndPauses() throws Exception {
        VideoWallOprActivity wall = wallWithWindow("127.0.0.4");
        Thread.sleep(5000); // the stand-in's DVR records from the moment it is added
        AppFlow.click(wall.findViewById(R.id.topbar_playback_frame));
        VideoWallBackActivity back = (VideoWallBackActivity) AppFlow.open(AppFlow.next());
        // The playback screen has its own keypad, reached directly from the activity rather than
        // through overlay.
        AppFlow.click(back.findViewById(R.id.num_panel_btn_1));
        AppFlow.click(back.findViewById(R.id.num_panel_btn_cam));
        // Mode 2 on the window's first entry is the value awaited once the wall switches that
        // window to playback.
        AppFlow.waitUntil(() -> wallWindow().winInfo[0].mode == 2);
        // It keeps playing (the time the player reports moves on), goes double speed, seeks 3 s on and pauses.
        AppFlow.waitUntil(() -> ShadowJNIBusiness.getSetting("playbackTime") != null);
        // A snapshot of the reported play time, so the next wait proves that it advances by more
        // than a second.
        long played = (Long) ShadowJNIBusiness.getSetting("playbackTime");
        AppFlow.waitUntil(() -> (Long) ShadowJNIBusiness.getSetting("playbackTime") > played + 1000);
        AppFlow.click(back.findViewById(R.id.fast_speed_btn));
        // Only the 2x toast shows that the speed change was applied; the null check comes first
        // because toast() throws without a toast.
        AppFlow.waitUntil(() -> ShadowToast.getLatestToast() != null && "2x".equals(toast()));
        // The window's start time before the drag; the seek must push it more than 1.5 s later.
        long start = wallWindow().winInfo[0].startTime.getStartTime().getTimeInMillis();
        PlaybackTest.drag(back.findViewById(R.id.playback_time_bar), -0.2f);
        AppFlow.waitUntil(() -> wallWindow().winInfo[0].startTime.getStartTime().getTimeInMillis() > start + 1500);
        AppFlow.click(back.findViewById(R.id.pause_play_back_btn));
        AppFlow.waitUntil(() -> back.getPlaybackWin().getWindowMode() == 2); // paused by the wall and the player
    }

    /** The rest of the operation: next/previous, PTZ, capture, record, talk, echo, enlarge and a group into the window. */
    @Test
    public void operationStepsSteersCapturesRecordsTalksEchoesEnlargesAndCyclesAGroup() throws Exception {
        // A folder in the app's cache named as a USB disk; the test does not create it, so list()
        // stays null until the app writes a capture there.
        File disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "udisk");
        VideoWallOprActivity wall = wallWithWindow("127.0.0.5");
        // Announces the folder as mounted media through its file URI, so captures are written into
        // it.
        wall.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(disk)));
        ViewGroup windows = wall.findViewById(R.id.video_wall_window_container);
        // Selecting also brings up the keypad and the PTZ button used below.
        longPress(windows.getChildAt(0), 0, 0); // selecting raises the window and hands its camera to PTZ
        AppFlow.click(overlay(wall, R.id.num_panel_btn_next));
        // Next steps the window to the group's second camera, channel 2, and Last steps it back to
        // 1.
        AppFlow.waitUntil(() -> wallWindow().winInfo[0].cycInfo[0].chan == 2);
        AppFlow.click(overlay(wall, R.id.num_panel_btn_last));
        AppFlow.waitUntil(() -> wallWindow().winInfo[0].cycInfo[0].chan == 1);

        // The PTZ panel's floating button is itself a root view, so it is found by type among the
        // window manager's roots.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wall.getWindowManager())).getViews()) {
            if (root instanceof ImageView) { // the PTZ panel's floating button
                // A down followed by an up at the same point counts as a tap on the button, which
                // opens the preset list.
                root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        ListView presets = (ListView) overlay(wall, R.id.ptz_control_list);
        // Builds the first preset's row from the adapter and clicks its call button, without
        // depending on the list having been laid out.
        presets.getAdapter().getView(0, null, presets).findViewById(R.id.ptz_item_call).performClick();
        // The recorded PTZ setting must match the exact command string that calling the first
        // preset sends.
        AppFlow.waitUntil(() -> "39/1/0/0".equals(ShadowJNIBusiness.getSetting("ptz")));

        AppFlow.click(wall.findViewById(R.id.topbar_tools_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_capture_img));
        // Exactly one file in the disk folder shows that a single capture was saved there.
        AppFlow.waitUntil(() -> disk.list() != null && disk.list().length == 1);
        // The first pass turns record, audio and echo on, and the second turns them off in the
        // same order.
        for (boolean on : new boolean[] {true, false}) {
            for (int id : new int[] {R.id.toolbar_record_img, R.id.toolbar_audio_img, R.id.toolbar_echo_img}) {
                AppFlow.click(overlay(wall, id));
                // Each toggle waits until its icon shows the new state and loading has ended, so
                // clicks never overlap a pending request.
                AppFlow.waitUntil(() -> overlay(wall, id).isSelected() == on && !LoadingManager.isShowing());
            }
            // The play view is shown while the three features are on and hidden again once they
            // are all off.
            assertEquals(on, wall.findViewById(R.id.video_wall_play_view).isShown());
        }
        AppFlow.click(overlay(wall, R.id.toolbar_enlarge_img));
        // isEnlarge 1 on the window's first entry shows that the enlarge request reached the wall.
        AppFlow.waitUntil(() -> wallWindow().winInfo[0].isEnlarge == 1 && !LoadingManager.isShowing());

        // The window is selected again because the list below targets the selected window.
        longPress(windows.getChildAt(0), 0, 0);
        AppFlow.click(overlay(wall, R.id.tab_group));
        tapItem((AbsListView) overlay(wall, R.id.group_list), 0);
        // The first group holds cameras 1 and 2, so the window ends up cycling through two
        // entries.
        AppFlow.waitUntil(() -> wallWindow().winInfo[0].cycInfo.length == 2);
    }
}
