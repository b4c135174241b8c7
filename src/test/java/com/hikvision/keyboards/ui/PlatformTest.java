/*
 * Drives each platform screen through Robolectric as a user would. It logs in through AppFlow,
 * then types digits on the number pad, taps toolbar and popup buttons and picks list rows.
 * Outcomes are checked through on-screen texts, toasts, and values read back from JNIBusiness or
 * recorded by ShadowJNIBusiness. Every helper polls through AppFlow.waitUntil, so each step waits
 * for background tasks and the main looper instead of a fixed delay. Most tests end by logging out
 * and checking that the app goes back to the login of the same type.
 */
package com.hikvision.keyboards.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hikvision.padsdk.JNIBusiness;
import android.hikvision.padsdk.JNIDevObj;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.kps.hikcentral.HikCentralActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shadows.ShadowJNIBusiness;

/** The platform modes reached by server and OEM login: HikCentral, IVMS, Matrix, OEM (jobs 25-28). */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** Server login of a type (2 KPS, 3 Matrix) to the screen it opens. */
    private static Activity loginServer(int tag) {
        AppFlow.serverLogin(tag);
        // serverLogin leaves the started Intent pending, and next() waits for it so the screen is
        // built only once the login task has finished.
        return AppFlow.open(AppFlow.next());
    }

    /** Views on screen, floating panels and popups first (the last shown first). */
    private static List<View> roots(Activity a) {
        // The window manager's added views are reversed so the latest popup is searched first, and
        // the activity's decor view is appended last.
        List<View> roots = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews());
        java.util.Collections.reverse(roots);
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** The view with this id that is on screen, once it is (floating panels and popups first). */
    private static <T extends View> T view(Activity a, int id) {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        View[] found = new View[1];
        AppFlow.waitUntil(() -> {
            for (View root : roots(a)) {
                View v = root.findViewById(id);
                if (v != null && v.isShown()) {
                    found[0] = v;
                    return true;
                }
            }
            // Each miss moves the main clock on 50 ms, so delayed posts such as panel animations
            // or timers can run and bring the view on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return false;
        });
        return (T) found[0];
    }

    private static void tap(Activity a, int id) {
        AppFlow.click(view(a, id));
    }

    /** Types a number on the number pad, then presses the key. */
    private static void keys(Activity a, String number, int key) {
        for (char c : number.toCharArray()) {
            // Each digit is mapped to its key id by name, e.g. "37" taps num_panel_btn_3 and then
            // num_panel_btn_7.
            AppFlow.click(view(a, a.getResources().getIdentifier("num_panel_btn_" + c, "id", a.getPackageName())));
        }
        tap(a, key);
    }

    /** Picks the row showing the text, once the list has loaded it. */
    private static void pick(Activity a, int listId, String text) {
        ListView list = view(a, listId);
        AppFlow.waitUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Each row is built afresh from the adapter, so rows outside the list's visible
                // area are searched too. The click passes the position as both position and id.
                View row = list.getAdapter().getView(i, null, list);
                ArrayList<View> found = new ArrayList<>();
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    list.performItemClick(row, i, i);
                    return true;
                }
            }
            return false;
        });
    }

    /** Waits until the view shows the text. */
    private static void shows(Activity a, int id, String text) {
        AppFlow.waitUntil(() -> text.equals(((TextView) view(a, id)).getText().toString()));
    }

    /** Waits until the latest message is the text. */
    private static void told(String text) {
        // The app's toasts use a custom view, so the text is read from its toast_txt child and not
        // from the toast's own text.
        AppFlow.waitUntil(() -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString()));
    }

    /** Waits until the stand-in holds the value. */
    private static void holds(Object value, java.util.function.Supplier<Object> actual) {
        try {
            AppFlow.waitUntil(() -> value.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(value, actual.get());
        }
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap for views that react to raw touches
        // and not to performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Opens the floating PTZ panel with its round button and turns the wiper on. */
    private static void wiper(Activity a) {
        // The first ImageView among the window roots is the floating round button, which opens the
        // PTZ panel.
        for (View root : roots(a)) {
            if (root instanceof ImageView) {
                touch(root);
                break;
            }
        }
        tap(a, R.id.ptz_wiper_iv);
    }

    private static void logout(Activity a, int tag) {
        AppFlow.click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logout));
        // The Intent the app starts after logout must carry the same intent_tag, i.e. it returns
        // to the login of the same type.
        assertEquals(tag, AppFlow.next().getIntExtra("intent_tag", 0));
    }

    @Test
    public void hikCentralLoadsTheWallPlaysACameraInAWindowSplitsSwitchesSceneSendsPtzAndLogsOut() {
        // Set before logging in, the flag makes the type-2 login open HikCentralActivity. The IVMS
        // tests use the same tag without it.
        ShadowJNIBusiness.setHikCentral(true);
        HikCentralActivity hc = (HikCentralActivity) loginServer(2);
        ViewGroup windows = view(hc, R.id.video_wall_window_container);
        AppFlow.waitUntil(() -> windows.getChildCount() == 4);

        tap(hc, R.id.topbar_chan_frame);
        keys(hc, "5", R.id.num_panel_btn_cam);
        // Entering a camera before any window is selected only shows a message.
        told("Select a window or an output first");

        // Touching the first wall window selects it, so the same camera entry now lands in window
        // 1 slot 0.
        touch(windows.getChildAt(0));
        keys(hc, "5", R.id.num_panel_btn_cam);
        holds(5, () -> new JNIBusiness().getSingleWin(1).winInfo[0].cycInfo[0].chan);
        wiper(hc);
        holds("3/0/0/0", () -> ShadowJNIBusiness.getSetting("ptz"));

        tap(hc, R.id.topbar_more_frame);
        tap(hc, R.id.toolbar_divided);
        tap(hc, R.id.pop_divided_4_img);
        holds(4, () -> new JNIBusiness().getSingleWin(1).mult);

        tap(hc, R.id.topbar_more_frame);
        tap(hc, R.id.toolbar_scene);
        pick(hc, R.id.scene_list, "Scene 1");
        // Switching to the scene sets the split back to 1, after the 4 set just before.
        holds(1, () -> new JNIBusiness().getSingleWin(1).mult);

        // The wall list shows the groups beside the walls, and a group opens.
        tap(hc, R.id.topbar_more_frame);
        tap(hc, R.id.toolbar_video_wall);
        pick(hc, R.id.tv_wall_list, "Cameras");
        // Opening the group is checked by its name appearing in the breadcrumb view.
        AppFlow.waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            view(hc, R.id.crumb_view).findViewsWithText(found, "Cameras", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });

        tap(hc, R.id.topbar_menu_image);
        AppFlow.click(hc.findViewById(R.id.logout_btn));
        logout(hc, 2);
    }

    @Test
    public void ivmsPicksTheWallPlaysACameraOnAMonitorSplitsSwitchesSceneSendsPtzAndLogsOut() {
        Activity ivms = loginServer(2);
        tap(ivms, R.id.panel_title);
        pick(ivms, R.id.tv_wall_list, "Wall 1");

        keys(ivms, "5", R.id.num_panel_btn_cam);
        told("Select a monitor first");

        for (String ip : new String[] {"127.0.0.2", "127.0.0.3"}) {
            // The platform holds these devices' eight cameras.
            new JNIBusiness().addDevice(new JNIDevObj(ip, 8000, "admin", "Dvr#2024", 0));
        }
        // With monitor 3 selected, camera 7 is played. Next then steps up to 8, and each Last
        // steps down by one, to 7 and then 6.
        keys(ivms, "3", R.id.num_panel_btn_mon);
        keys(ivms, "7", R.id.num_panel_btn_cam);
        shows(ivms, R.id.ivms_mon_text, "MON 3");
        shows(ivms, R.id.ivms_cam_text, "CAM 7");
        tap(ivms, R.id.num_panel_btn_next);
        shows(ivms, R.id.ivms_cam_text, "CAM 8");
        tap(ivms, R.id.num_panel_btn_last);
        shows(ivms, R.id.ivms_cam_text, "CAM 7");
        tap(ivms, R.id.num_panel_btn_last);
        shows(ivms, R.id.ivms_cam_text, "CAM 6");

        wiper(ivms);
        holds("3/0/0/0", () -> ShadowJNIBusiness.getSetting("ptz"));

        tap(ivms, R.id.title_divided);
        tap(ivms, R.id.pop_divided_4_img);
        told("Monitor split");

        tap(ivms, R.id.title_scene);
        pick(ivms, R.id.pop_scene_list, "Scene 1");
        told("Scene switched");
        holds(1, () -> new JNIBusiness().getSingleWin(1).mult);

        tap(ivms, R.id.title_out);
        logout(ivms, 2);
    }

    /**
     * Entering camera 0 clears the window's camera, so the wiper command is refused with a message
     * instead of being sent.
     */
    @Test
    public void ivmsCodeZeroLeavesTheCameraSoPtzAsksForOne() {
        Activity ivms = loginServer(2);
        tap(ivms, R.id.panel_title);
        pick(ivms, R.id.tv_wall_list, "Wall 1");
        new JNIBusiness().addDevice(new JNIDevObj("127.0.0.2", 8000, "admin", "Dvr#2024", 0));
        keys(ivms, "3", R.id.num_panel_btn_mon);
        keys(ivms, "2", R.id.num_panel_btn_cam);
        shows(ivms, R.id.ivms_cam_text, "CAM 2");
        keys(ivms, "0", R.id.num_panel_btn_cam);
        wiper(ivms);
        told("No camera in this window");
    }

    @Test
    public void matrixPlaysACameraOnAMonitorSplitsItAndLogsOut() {
        Activity matrix = loginServer(3);
        keys(matrix, "7", R.id.num_panel_btn_cam);
        // Even with no monitor selected, the matrix screen sends the camera entry to the device.
        // The recorded setting ends with the camera number.
        AppFlow.waitUntil(() -> String.valueOf(ShadowJNIBusiness.getSetting("operateDevice")).endsWith("/7"));

        keys(matrix, "1", R.id.num_panel_btn_matrix_mon);
        keys(matrix, "5", R.id.num_panel_btn_cam);
        shows(matrix, R.id.win_mon_text, "MON 1");
        holds(5, () -> new JNIBusiness().getSingleWin(1).winInfo[0].cycInfo[0].chan);

        // The matrix divide key takes the split count from the number pad: 4 sets the window's
        // mult to 4.
        keys(matrix, "4", R.id.num_panel_btn_matrix_div);
        holds(4, () -> new JNIBusiness().getSingleWin(1).mult);

        tap(matrix, R.id.title_out);
        logout(matrix, 3);
    }

    @Test
    public void oemSelectsAMonitorPlaysAChannelSplitsSendsPtzAndLogsOut() {
        LoginActivity login = AppFlow.startLogin(6);
        ((TextView) login.findViewById(R.id.input_oem_ip)).setText("192.0.2.10");
        ((TextView) login.findViewById(R.id.input_oem_port)).setText("8000");
        AppFlow.click(login.findViewById(R.id.oem_login_btn));
        Activity oem = AppFlow.open(AppFlow.next());

        keys(oem, "5", R.id.num_panel_btn_cam);
        told("Select a monitor first");

        keys(oem, "2", R.id.num_panel_btn_mon);
        shows(oem, R.id.ivms_mon_text, "MON 2");
        // Monitor 0 deselects the monitor and empties its label. Monitor 1 is then selected before
        // the camera is sent.
        keys(oem, "0", R.id.num_panel_btn_mon);
        shows(oem, R.id.ivms_mon_text, "");
        keys(oem, "1", R.id.num_panel_btn_mon);
        keys(oem, "5", R.id.num_panel_btn_cam);
        shows(oem, R.id.win_text, "CAM 5");

        tap(oem, R.id.title_divided);
        tap(oem, R.id.pop_divided_4_img);
        // The split is sent as an OEM operate command, checked against the exact text
        // ShadowJNIBusiness recorded for it.
        holds("operate 5 5 4 on 1/1", () -> ShadowJNIBusiness.getSetting("oem operate"));

        wiper(oem);
        holds("ptz 5 3 0 0 on 1/1", () -> ShadowJNIBusiness.getSetting("oem ptz"));

        tap(oem, R.id.title_out);
        logout(oem, 6);
    }
}
