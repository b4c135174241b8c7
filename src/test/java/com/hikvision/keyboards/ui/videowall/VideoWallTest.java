package com.hikvision.keyboards.ui.videowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.hikvision.padsdk.JNIWebDevInfo;
import android.hikvision.padsdk.JNIWinPosition;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.videowall.config.VideoWallCfgActivity;
import com.hikvision.keyboards.ui.videowall.operate.VideoWallOprActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shadows.ShadowJNIBusiness;

/** Keyboard video wall: operation, configuration and wall playback (jobs 15-17). */
@RunWith(RobolectricTestRunner.class)
public class VideoWallTest {

    /** Keyboard login onto the wall page (kb_menu_tag 2), with a DVR added by the web configuration. */
    private static VideoWallOprActivity openWall() {
        AppFlow.passHardwareCheck();
        JNIWebDevInfo dvr = new JNIWebDevInfo("DVR", "127.0.0.1", 8000, "admin", "Dvr12345", "", 0);
        assertEquals(0, ShadowJNIBusiness.getWebCallBack().webDevCfg(3, 1, new JNIWebDevInfo[] {dvr}));
        return (VideoWallOprActivity) AppFlow.loginKeyboard(2);
    }

    /** A view of the floating panels (toolbar, channel panel, popups) the screen adds to its window manager. */
    private static View overlay(Activity activity, int id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no overlay view " + id);
    }

    private static void tapItem(AbsListView list, int position) {
        AppFlow.waitUntil(() -> list.getCount() > position);
        list.performItemClick(null, position, position);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    private static JNIWinPosition wallWindow() {
        JNIWinPosition[] wins = AppState.getInstance().getBusiness().getAllWallWin(AppState.getInstance().getChannelList().wallId);
        return wins == null || wins.length == 0 ? null : wins[0];
    }

    /** Binds the DVR's first output to the wall's first cell through the configuration screen. */
    private static VideoWallCfgActivity bindFirstOutput(VideoWallOprActivity wall) {
        AppFlow.click(wall.findViewById(R.id.topbar_tools_frame));
        AppFlow.click(overlay(wall, R.id.toolbar_cfg_img));
        VideoWallCfgActivity cfg = (VideoWallCfgActivity) AppFlow.open(AppFlow.next());
        tapItem((GridView) cfg.findViewById(R.id.output_grid_view), 0);
        ExpandableListView outputs = ShadowDialog.getLatestDialog().findViewById(R.id.video_wall_expendable_list);
        AppFlow.waitUntil(() -> outputs.getExpandableListAdapter().getGroupCount() > 0);
        outputs.expandGroup(0);
        tapItem(outputs, outputs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        AppFlow.waitUntil(() -> ((TextView) cfg.findViewById(R.id.video_wall_device_text)).length() > 0);
        return cfg;
    }

    @Test
    public void configurationBindsDeletesAnOutputAndRenamesTheWall() {
        VideoWallCfgActivity cfg = bindFirstOutput(openWall());
        assertEquals("Output 1", ((TextView) cfg.findViewById(R.id.video_wall_output_text)).getText().toString());

        GridView grid = cfg.findViewById(R.id.output_grid_view);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        AppFlow.click(cfg.findViewById(R.id.video_wall_output_del));
        AppFlow.waitUntil(() -> ((TextView) cfg.findViewById(R.id.video_wall_device_text)).length() == 0);

        AppFlow.click(cfg.findViewById(R.id.title_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.video_wall_name)).setText("Lobby");
        ((TextView) edit.findViewById(R.id.video_wall_row)).setText("2");
        ((TextView) edit.findViewById(R.id.video_wall_col)).setText("3");
        AppFlow.click(edit.findViewById(R.id.video_wall_save));
        AppFlow.waitUntil(() -> grid.getCount() == 6);
        assertTrue(((TextView) cfg.findViewById(R.id.title_text)).getText().toString().endsWith("Lobby"));
    }
    @Test
    public void operationPlaysACameraIntoAnOutputThenMovesSplitsScenesAndClosesTheWindow() throws Exception {
        VideoWallOprActivity wall = openWall();
        bindFirstOutput(wall).finish();
        AppFlow.click(overlay(wall, R.id.toolbar_refresh_img));
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_cam));
        assertEquals(wall.getString(R.string.select_window_output_first), toast());

        tapItem((GridView) wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(overlay(wall, R.id.num_panel_btn_cam));
        ViewGroup windows = wall.findViewById(R.id.video_wall_window_container);
        AppFlow.waitUntil(() -> windows.getChildCount() == 1);
        assertEquals(1, wallWindow().winInfo[0].cycInfo[0].chan);

        View win = windows.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        win.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppFlow.waitUntil(() -> true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 60, 40, 0));
        win.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 60, 40, 0));
        AppFlow.waitUntil(() -> wallWindow().x > 0);

        AppFlow.click(overlay(wall, R.id.toolbar_scene_img));
        AppFlow.click(overlay(wall, R.id.scene_save_text));
        AppFlow.click(overlay(wall, R.id.toolbar_division_img));
        tapItem((AbsListView) overlay(wall, R.id.divide_list), 1);
        AppFlow.waitUntil(() -> wallWindow().mult == 4);
        AppFlow.click(overlay(wall, R.id.toolbar_scene_img));
        tapItem((AbsListView) overlay(wall, R.id.scene_list), 0);
        AppFlow.waitUntil(() -> wallWindow().mult == 1);

        AppFlow.click(win.findViewById(R.id.video_wall_win_del));
        AppFlow.waitUntil(() -> windows.getChildCount() == 0 && wallWindow() == null);
    }
}
