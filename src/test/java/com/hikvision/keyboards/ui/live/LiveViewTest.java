/*
 * Robolectric tests that drive the live-view screen through its real views and floating windows. A
 * device and its loops are set up through the web service's callback, the screen is reached by
 * AppFlow's keyboard login, and clicks go to views found in overlay windows held by the shadow
 * window manager. The app updates asynchronously, so results are polled with await on view state,
 * the newest toast text or settings recorded by ShadowJNIBusiness. The steps in each test build on
 * one another: the mount broadcast comes before any capture, and a pane is tapped before the
 * keypad plays into it. PlaybackTest reuses await, toast, DIGITS and addDeviceByWeb.
 */
package com.hikvision.keyboards.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hikvision.padsdk.JNIWebDevInfo;
import android.hikvision.padsdk.JNIWebLoopInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.wall.model.ChannelGroup;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.live.fullscreen.FullScreenActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.web.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shadows.ShadowJNIBusiness;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /** The floating windows of the screen: channel panel, toolbar, PTZ button and panel. */
    static List<View> overlays(Activity activity) {
        // Overlays are added straight to the window manager rather than to the activity's view
        // tree, so the shadow's list of views is the only route to them.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * Searches the overlay roots in list order and returns the first match, so an id present in
     * more than one overlay resolves to the earliest root.
     */
    static View overlay(Activity activity, int id) {
        for (View root : overlays(activity)) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        // The message carries only the raw integer id.
        throw new AssertionError("no overlay with " + id);
    }

    /** Types a number on the channel panel's keypad, then CAM (a channel) or MON (a loop). */
    static void keypad(Activity activity, int number, int key) throws Exception {
        Thread.sleep(1100); // the panel drops picks less than a second apart
        // Each decimal digit indexes DIGITS by c - '0'; for example, 12 clicks buttons 1 and then
        // 2. A negative number would index with '-' and throw ArrayIndexOutOfBoundsException.
        for (char c : String.valueOf(number).toCharArray()) {
            overlay(activity, DIGITS[c - '0']).performClick();
        }
        overlay(activity, key).performClick();
    }

    /**
     * The array position equals the digit. It is public so PlaybackTest can type on its own pad.
     */
    public static final int[] DIGITS = {R.id.num_panel_btn_0, R.id.num_panel_btn_1, R.id.num_panel_btn_2,
            R.id.num_panel_btn_3, R.id.num_panel_btn_4, R.id.num_panel_btn_5, R.id.num_panel_btn_6,
            R.id.num_panel_btn_7, R.id.num_panel_btn_8, R.id.num_panel_btn_9};

    /**
     * Goes through the view's touch handling rather than performClick. It sends a down and an up
     * at point (1, 1) with the same timestamp. Two calls 100 ms apart serve as a double tap below.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** AppFlow.waitUntil with room for a loaded machine: up to 15 s. */
    public static void await(BooleanSupplier done) {
        // Runs AppFlow.waitUntil up to five times (i = 0 to 4). Each timed-out wait throws
        // AssertionError, and only the fifth is rethrown, so the total wait is five of waitUntil's
        // own timeouts.
        for (int i = 0; ; i++) {
            try {
                AppFlow.waitUntil(done);
                return;
            } catch (AssertionError e) {
                if (i == 4) {
                    throw e;
                }
            }
        }
    }

    public static String toast() {
        // Returns "" when no toast exists, so callers can compare with equals without a null
        // check. Otherwise it reads toast_txt from the newest toast's view, so only the latest
        // message is ever seen.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    /**
     * The web service the app starts, and a 4-channel device at ip added through its
     * configuration. Returns the id of the device's first channel.
     */
    public static int addDeviceByWeb(String ip) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] web = new Intent[1];
        // Each getNextStartedService call consumes one started service, so other services are
        // skipped until the WebService intent turns up.
        await(() -> (web[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && web[0].getComponent().getClassName().equals(WebService.class.getName()));
        // The service is created with its own start intent, and the web callback is awaited only
        // after that, because the test relies on the creation to register it.
        Robolectric.buildService(WebService.class, web[0]).create();
        await(() -> ShadowJNIBusiness.getWebCallBack() != null);
        // A return of 0 is taken as success; the device is given port 8000 and the admin account.
        assertEquals(0, ShadowJNIBusiness.getWebCallBack().webDevCfg(3, 1, new JNIWebDevInfo[] {
                new JNIWebDevInfo("", ip, 8000, "admin", "12345", "", 0)}));
        // Starting from Integer.MAX_VALUE, min keeps the lowest channel id whose device address is
        // ip. If no channel matches, MAX_VALUE comes back unchanged. Callers assume the four ids
        // are consecutive.
        int first = Integer.MAX_VALUE;
        for (InputChannel channel : AppState.getInstance().getChannels()) {
            if (ip.equals(channel.getDevice().getAddress())) {
                first = Math.min(first, channel.getChanId());
            }
        }
        return first;
    }

    @Test
    public void liveViewPlaysTwoPanesCyclesCapturesRecordsAndSteersPtz() throws Exception {
        int chan = addDeviceByWeb("127.0.0.11");
        // The loop of the first two channels is added before login, so it is already the last
        // group when the MON key is pressed.
        assertEquals(0, ShadowJNIBusiness.getWebCallBack().webLoopCfg(3, 1, new JNIWebLoopInfo[] {
                new JNIWebLoopInfo(0, "lobby", 5, 2, new int[] {chan, chan + 1})}));
        LiveActivity live = (LiveActivity) AppFlow.loginKeyboard(0);
        File disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "udisk");
        // Points the app's removable storage at cacheDir/udisk, where the capture is counted
        // below.
        live.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(disk)));

        // Four panes; channels 1 and 2 into panes 1 and 2 from the channel panel's keypad.
        live.findViewById(R.id.win_mode_btn).performClick();
        // The pane count is picked from the popup overlay that win_mode_btn opens.
        overlay(live, R.id.pop_divided_4_img).performClick();
        live.findViewById(R.id.chan_btn).performClick();
        PlayWindowView pane1 = live.findViewById(R.id.play_subwin1);
        PlayWindowView pane2 = live.findViewById(R.id.play_subwin2);
        // The keypad plays into the pane tapped last.
        tap(pane1);
        keypad(live, chan, R.id.num_panel_btn_cam);
        // A visible status bar is the sign that the pane is playing.
        await(() -> pane1.statusBar.getVisibility() == View.VISIBLE);
        tap(pane2);
        keypad(live, chan + 1, R.id.num_panel_btn_cam);
        await(() -> pane2.statusBar.getVisibility() == View.VISIBLE);
        // The pane label is id + "_Camera n"; if chan is 5, pane 1 shows "5_Camera 1" and pane 2
        // shows "6_Camera 2".
        assertEquals(chan + "_Camera 1", pane1.channelText.getText().toString());
        assertEquals(chan + 1 + "_Camera 2", pane2.channelText.getText().toString());

        // Capture and record pane 2 from the floating toolbar.
        live.findViewById(R.id.toolbar_btn).performClick();
        // Captures pane 2, the pane selected last; the toolbar overlay stays open for the record
        // button.
        overlay(live, R.id.capture_btn).performClick();
        await(() -> toast().equals(live.getString(R.string.hint_capture_succ)));
        // Exactly one file is expected, so the disk directory must start empty.
        assertEquals(1, disk.list().length);
        overlay(live, R.id.record_btn).performClick();
        await(() -> toast().equals(live.getString(R.string.record_start)));

        // PTZ: open the panel from its floating button and call preset 1 on pane 2's camera.
        tap(pane2);
        // Tapping pane 2 again is followed by an operateDevice setting, which is awaited before
        // the PTZ button is used.
        await(() -> ShadowJNIBusiness.getSetting("operateDevice") != null);
        // The PTZ floating button is found as the overlay root that is itself an ImageView, and
        // every such root is tapped.
        for (View root : overlays(live)) {
            if (root instanceof ImageView) {
                tap(root);
            }
        }
        ListView presets = (ListView) overlay(live, R.id.ptz_control_list);
        // The row is built from the adapter, because the ListView may have no laid-out children.
        // Its call button calls preset 1.
        presets.getAdapter().getView(0, null, presets).findViewById(R.id.ptz_item_call).performClick();
        // The PTZ command recorded by the shadow is compared verbatim.
        await(() -> "39/1/0/0".equals(ShadowJNIBusiness.getSetting("ptz")));

        // One pane cycling the loop, then full screen by a double tap.
        live.findViewById(R.id.win_mode_btn).performClick();
        overlay(live, R.id.pop_divided_1_img).performClick();
        // The loop added earlier is the last group in AppState.
        int loop = AppState.getInstance().getGroups().get(AppState.getInstance().getGroups().size() - 1).getGroupId();
        keypad(live, loop, R.id.num_panel_btn_mon);
        await(() -> pane1.cycleIcon.getVisibility() == View.VISIBLE);
        // The group label is "(" + id + "_" + name + ")".
        assertEquals("(" + loop + "_lobby)", pane1.groupText.getText().toString());
        tap(pane1);
        // The short gap keeps the two taps together as a double tap. AppFlow.next then yields the
        // full-screen activity's intent.
        Thread.sleep(100);
        tap(pane1);
        Activity full = AppFlow.open(AppFlow.next());
        PlayWindowView fullPane = full.findViewById(R.id.play_win_view);
        // The loop keeps cycling in the full-screen pane.
        await(() -> fullPane.cycleIcon.getVisibility() == View.VISIBLE);
        assertTrue(full instanceof FullScreenActivity);
    }

    @Test
    public void playingAChannelThatDoesNotExistShowsTheCodesMessage() throws Exception {
        // No device is added, so channel 999 does not exist.
        LiveActivity live = (LiveActivity) AppFlow.loginKeyboard(0);
        live.findViewById(R.id.chan_btn).performClick();
        tap(live.findViewById(R.id.play_subwin1));
        keypad(live, 999, R.id.num_panel_btn_cam);
        // The toast must carry the message ErrorHelper maps to code 8071, and the pane falls back
        // to its add button.
        await(() -> toast().equals(ErrorHelper.getErrMessage(8071)));
        assertTrue(((PlayWindowView) live.findViewById(R.id.play_subwin1)).addPreviewButton.isShown());
    }

    @Test
    public void liveViewSpreadsAndCyclesGroupsStepsChannelsShowsDecodeInfoStopsRecordAndClosesAll() throws Exception {
        int chan = addDeviceByWeb("127.0.0.12");
        // Two loops, hall and then yard, each over the third and fourth channels, so hall is at
        // list position 0.
        for (String name : new String[] {"hall", "yard"}) {
            assertEquals(0, ShadowJNIBusiness.getWebCallBack().webLoopCfg(3, 1, new JNIWebLoopInfo[] {
                    new JNIWebLoopInfo(0, name, 5, 2, new int[] {chan + 2, chan + 3})}));
        }
        LiveActivity live = (LiveActivity) AppFlow.loginKeyboard(0);
        File disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "udisk");
        live.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(disk)));
        PlayWindowView pane1 = live.findViewById(R.id.play_subwin1);
        PlayWindowView pane2 = live.findViewById(R.id.play_subwin2);

        // Four panes: the group list spreads hall's channels over them; next and previous on pane 1.
        live.findViewById(R.id.win_mode_btn).performClick();
        overlay(live, R.id.pop_divided_4_img).performClick();
        live.findViewById(R.id.chan_btn).performClick();
        overlay(live, R.id.tab_group).performClick();
        ListView groups = (ListView) overlay(live, R.id.group_list);
        // In four-pane mode, clicking hall spreads its channels from pane 1 onward. Pane 2 is
        // filled last, so it is the one awaited.
        groups.performItemClick(null, 0, 0);
        await(() -> pane2.channelText.getText().toString().equals(chan + 3 + "_Camera 4"));
        assertEquals(chan + 2 + "_Camera 3", pane1.channelText.getText().toString());
        tap(pane1);
        overlay(live, R.id.tab_key).performClick();
        // next and last step the selected pane 1 through the channel list: chan + 2 to chan + 3
        // and back.
        overlay(live, R.id.num_panel_btn_next).performClick();
        await(() -> pane1.channelText.getText().toString().equals(chan + 3 + "_Camera 4"));
        overlay(live, R.id.num_panel_btn_last).performClick();
        await(() -> pane1.channelText.getText().toString().equals(chan + 2 + "_Camera 3"));

        // Record on and off, the decode info of pane 1, the lamp from the PTZ panel.
        live.findViewById(R.id.toolbar_btn).performClick();
        overlay(live, R.id.record_btn).performClick();
        await(() -> toast().equals(live.getString(R.string.record_start)));
        overlay(live, R.id.record_btn).performClick();
        await(() -> toast().equals(live.getString(R.string.record_stop)));
        // Stopping the recording hides pane 1's record icon.
        assertEquals(View.GONE, pane1.recordIcon.getVisibility());
        overlay(live, R.id.detail_btn).performClick();
        // The decode-info dialog is picked out as the shown dialog that has addr_text.
        Dialog info = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.addr_text) != null).findFirst().get();
        // The resolution text fills in asynchronously, so it is awaited. The address is shown as
        // "ip : port".
        await(() -> ((TextView) info.findViewById(R.id.resolution_text)).getText().toString().equals("352 x 288"));
        assertEquals("127.0.0.12 : 8000", ((TextView) info.findViewById(R.id.addr_text)).getText().toString());
        info.findViewById(R.id.cancel_btn).performClick();
        // Opens the PTZ panel from its floating button, as in the first test.
        for (View root : overlays(live)) {
            if (root instanceof ImageView) {
                tap(root);
            }
        }
        View lamp = overlay(live, R.id.ptz_lamp_iv);
        lamp.performClick();
        // The lamp shows it is on by being selected, and the shadow records the matching PTZ
        // command.
        await(lamp::isSelected);
        assertEquals("2/0/0/0", ShadowJNIBusiness.getSetting("ptz"));

        // One pane cycling hall, next group yard; with the groups deleted by the web, next leaves it.
        live.findViewById(R.id.win_mode_btn).performClick();
        overlay(live, R.id.pop_divided_1_img).performClick();
        overlay(live, R.id.tab_group).performClick();
        // The groups ListView found earlier is reused, since its overlay stays attached. In
        // one-pane mode, picking hall starts the cycle with the selected window full screen.
        groups.performItemClick(null, 0, 0);
        await(() -> pane1.cycleIcon.isShown() && live.getSelectedWindow().isFullScreen());
        assertTrue(pane1.groupText.getText().toString().endsWith("_hall)"));
        overlay(live, R.id.tab_key).performClick();
        overlay(live, R.id.num_panel_btn_next).performClick();
        await(() -> pane1.groupText.getText().toString().endsWith("_yard)") && pane1.cycleIcon.isShown());
        // Iterates over a copy, because each web delete can change AppState's group list. Every
        // group is sent with code 2 and no channels, which the test treats as a delete.
        for (ChannelGroup group : new ArrayList<>(AppState.getInstance().getGroups())) {
            ShadowJNIBusiness.getWebCallBack().webLoopCfg(2, 1, new JNIWebLoopInfo[] {
                    new JNIWebLoopInfo(group.getGroupId(), "", 5, 0, new int[0])});
        }
        // With no groups left, the test only waits for the loading indicator to clear.
        overlay(live, R.id.num_panel_btn_next).performClick();
        await(() -> !LoadingManager.isShowing());

        // Close all stops the cycle.
        live.findViewById(R.id.close_all_btn).performClick();
        // Close all returns pane 1 to its add button and hides the cycle icon.
        await(() -> pane1.addPreviewButton.isShown());
        assertEquals(View.GONE, pane1.cycleIcon.getVisibility());
    }
}
