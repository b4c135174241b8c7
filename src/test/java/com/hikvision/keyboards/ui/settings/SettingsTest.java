/*
 * Robolectric tests that work the settings screens as a user would and check the resulting
 * framework state, preferences and app storage. Each test reaches SetActivity through the home
 * gear and the admin password, opens one menu row, then clicks and types in that page and its
 * dialogs. settle() mixes short real sleeps with main looper idling so that background work can
 * post its result before an assertion runs. The helpers share the fields dialog and set, so page()
 * has to run before any helper that reads set. Two nested Application subclasses store NTP
 * preferences and start a one-shot loopback NTP responder before the app's own onCreate, and the
 * NTP tests pick them through Config.
 */
package com.hikvision.keyboards.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.EthernetManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.model.TimeZoneInfo;
import app.util.PrefsUtils;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.settings.help.HelpActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowMtd;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The admin-password dialog from the last gear() call, kept so that a refused password's error
     * text can be read afterwards.
     */
    private Dialog dialog;
    /**
     * Settings activity built by page(); it stays null until page() runs, and click, mountUDisk
     * and screensRead all rely on it.
     */
    private SetActivity set;

    /** Lets the app's background tasks finish and their results reach the main thread. */
    static void settle() {
        // Twenty rounds of a 25 ms sleep give about 500 ms of real time for worker threads, and
        // each round also runs up to 100 ms of looper time, so delayed posts are reached too.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling after every sleep lets a result posted during that sleep run before the next
            // sleep, so chained steps can finish within one settle().
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Home gear, then the admin password; returns what the app started. */
    private Intent gear(String password) {
        // Set before HomeActivity is built, so the value is already in place while the activity is
        // set up.
        ShadowMtd.setSecExist(0);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog activation = ShadowDialog.getLatestDialog();
        // Only a first run shows the activation dialog with user_pwd; a later gear() call in the
        // same test finds no such dialog and skips straight to the gear.
        if (activation != null && activation.findViewById(R.id.user_pwd) != null) {
            // First run: the admin password is set once.
            ((EditText) activation.findViewById(R.id.user_pwd)).setText("Kx7#pQ2m9");
            ((EditText) activation.findViewById(R.id.again_user_pwd)).setText("Kx7#pQ2m9");
            activation.findViewById(R.id.save_btn).performClick();
            settle();
        }
        // The gear opens the admin-password dialog, which is kept in the dialog field for
        // wrongAdminPasswordIsRefused.
        home.findViewById(R.id.home_set_img).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.psw_edit)).setText(password);
        dialog.findViewById(R.id.save_btn).performClick();
        settle();
        // getNextStartedActivity returns null when nothing was started, and that is how a refused
        // password shows up.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens settings from the home gear and shows menu row {@code index}. */
    private View page(int index) {
        // This is the same password that activation stores, so gear() should start SetActivity,
        // which the next line checks.
        Intent intent = gear("Kx7#pQ2m9");
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent the app produced, so any extras it carries reach
        // SetActivity unchanged.
        set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        settle();
        ListView menu = set.findViewById(R.id.index_list);
        // A menu click replaces the fragment in set_content, and the root view of that fragment is
        // the page returned to the test.
        shadowOf(menu).performItemClick(index);
        settle();
        return set.getFragmentManager().findFragmentById(R.id.set_content).getView();
    }

    /**
     * Returns the latest dialog, which can be an older one if the click opened none.
     */
    private Dialog click(View page, int id) {
        page.findViewById(id).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void wrongAdminPasswordIsRefused() {
        // A wrong password starts no activity, so gear() returns null.
        assertNull(gear("wrong1"));
        // The expected hint is the string resource formatted with 6, which must match the argument
        // the app uses after this single miss.
        assertEquals(dialog.getContext().getString(R.string.login_password_count_hint, 6),
                ((TextView) dialog.findViewById(R.id.pwd_err)).getText().toString());
    }

    @Test
    public void menuOpensEachPage() {
        // Row 0 is opened only so that set exists; the loop then visits every row, row 0 included.
        page(0);
        ListView menu = set.findViewById(R.id.index_list);
        for (int i = 0; i < menu.getCount(); i++) {
            shadowOf(menu).performItemClick(i);
            settle();
            assertNotNull(set.getFragmentManager().findFragmentById(R.id.set_content).getView());
        }
    }

    @Test
    public void ethernetStaticIpIsAppliedAndThePortTurnsOffAndOn() {
        // Row 0 is the Ethernet page.
        View page = page(0);
        Dialog d = click(page, R.id.static_ip_modify_btn);
        type(d, R.id.ip_addr_edit, "10.1.2.3");
        type(d, R.id.gateway_edit, "10.1.2.1");
        type(d, R.id.dns1_edit, "10.1.2.1");
        type(d, R.id.dns2_edit, "10.1.2.2");
        type(d, R.id.netmask_edit, "255.255.255.0");
        d.findViewById(R.id.save_btn).performClick();
        settle();
        EthernetManager eth = (EthernetManager) set.getSystemService(Context.ETHERNET_SERVICE);
        assertEquals("10.1.2.3/24", eth.getConfiguration("eth0").getStaticIpConfiguration()
                .getIpAddress().toString());
        // The page shows the port on with its address; its switch turns it off and on.
        View port = page.findViewById(R.id.set_ethernet_switch);
        assertTrue(((android.widget.Switch) port).isChecked());
        assertEquals("10.1.2.3", ((TextView) page.findViewById(R.id.static_ip_text)).getText().toString());
        port.performClick();
        settle();
        // With the port off, the static-IP choice is disabled, and turning the port back on
        // enables it again.
        assertFalse(page.findViewById(R.id.set_static_ip_radio).isEnabled());
        port.performClick();
        settle();
        assertTrue(page.findViewById(R.id.set_static_ip_radio).isEnabled());
    }

    private static ScanResult accessPoint(String ssid, String capabilities, int level) {
        // ScanResult fields are public and are set directly, with no builder.
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = capabilities;
        r.level = level;
        return r;
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter rather than reading laid-out children, so it
        // works whether or not the list has been drawn.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void wifiNetworksInRangeAreListedAndJoinedAndANewOneIsAdded() {
        View wlan = page(1);
        ((android.widget.Switch) wlan.findViewById(R.id.set_wlan_switch)).setChecked(true);
        settle();
        WifiManager wifi = (WifiManager) set.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Office's capabilities include WPA2-PSK, so it is secured, while Lobby's list only [ESS]
        // and it is open.
        shadowOf(wifi).setScanResults(java.util.Arrays.asList(accessPoint("Office", "[WPA2-PSK-CCMP][ESS]", -40),
                accessPoint("Lobby", "[ESS]", -70)));
        // This broadcast is what makes the page read the new scan results.
        set.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();
        ListView list = wlan.findViewById(R.id.wifi_list);
        // The two networks in range, then the row to add one.
        AppFlow.waitUntil(() -> list.getCount() == 3);
        // The test does not fix the order of the two networks, so Office's index is taken from row
        // 0 and Lobby's is the other one.
        int office = "Office".contentEquals(row(list, 0, R.id.wifi_ssid_text)) ? 0 : 1;
        assertEquals("Lobby", row(list, 1 - office, R.id.wifi_ssid_text));
        // The open one joins at a tap; the secured one asks for its password: too short is
        // refused, then it joins.
        shadowOf(list).performItemClick(1 - office);
        settle();
        // WifiManager reports the connected SSID wrapped in double quotes.
        assertEquals("\"Lobby\"", wifi.getConnectionInfo().getSSID());
        shadowOf(list).performItemClick(office);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Office", ((TextView) d.findViewById(R.id.ssid_text)).getText().toString());
        // "short" has 5 characters and is refused, while "office123" with 9 is accepted.
        type(d, R.id.wifi_psw_edit, "short");
        d.findViewById(R.id.save_btn).performClick();
        // The toast is read without settle(), so the refusal has to happen synchronously within
        // the click.
        assertEquals(set.getString(R.string.err_set_wifi_psw), toast());
        type(d, R.id.wifi_psw_edit, "office123");
        d.findViewById(R.id.save_btn).performClick();
        settle();
        assertEquals("\"Office\"", wifi.getConnectionInfo().getSSID());
        // The list follows the next scan: the lobby is out of range.
        shadowOf(wifi).setScanResults(java.util.Arrays.asList(accessPoint("Office", "[WPA2-PSK-CCMP][ESS]", -40)));
        set.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // After this scan only Office remains, so the count is 2: Office plus the add row.
        AppFlow.waitUntil(() -> list.getCount() == 2);
        assertEquals("Office", row(list, 0, R.id.wifi_ssid_text));

        // The last row is always the add row, and clicking its view opens the dialog for a new
        // network.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        d = ShadowDialog.getLatestDialog();
        type(d, R.id.wifi_ssid_edit, "lab");
        d.findViewById(R.id.security_psk).performClick();
        type(d, R.id.wifi_psw_edit, "secret123");
        d.findViewById(R.id.save_btn).performClick();
        settle();
        // The keyboard joins the network it was given.
        assertEquals("\"lab\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void languageIsSet() {
        // Row 2 is the language page; page() is called again for English, and it rebuilds home and
        // settings in the changed locale.
        page(2).findViewById(R.id.lang_ch).performClick();
        settle();
        assertEquals("zh", Locale.getDefault().getLanguage());
        screensRead("语言", "键盘", "登录");
        page(2).findViewById(R.id.lang_en).performClick();
        settle();
        assertEquals("en", Locale.getDefault().getLanguage());
        screensRead("Language", "Keyboard", "Login");
    }

    /** The settings menu, then home (its back key) and the keyboard login (home's tile) show these words. */
    private void screensRead(String language, String keyboard, String login) {
        ListView menu = set.findViewById(R.id.index_list);
        // getChildAt(2) only works if the menu has laid out its third row as a child.
        assertEquals(language, ((TextView) menu.getChildAt(2).findViewById(R.id.item_text)).getText().toString());
        AppFlow.click(set.findViewById(R.id.back_home_btn));
        // The back key starts home, and the intent it started is opened as the next activity.
        Activity home = AppFlow.open(AppFlow.next());
        assertEquals(keyboard, ((TextView) home.findViewById(R.id.home_kb_text)).getText().toString());
        AppFlow.click(home.findViewById(R.id.home_kb_layout));
        Activity kb = AppFlow.open(AppFlow.next());
        assertEquals(login, ((TextView) kb.findViewById(R.id.kb_login_btn)).getText().toString());
    }

    @Test
    public void manualDateAndTimeZoneAreSet() {
        // Row 3 is the time page.
        View time = page(3);
        Dialog picker = click(time, R.id.set_time_data);
        ((android.widget.DatePicker) picker.findViewById(R.id.dlg_date_picker)).updateDate(2031, 2, 15);
        ((android.widget.TimePicker) picker.findViewById(R.id.dlg_time_picker)).setHour(9);
        ((android.widget.TimePicker) picker.findViewById(R.id.dlg_time_picker)).setMinute(41);
        picker.findViewById(R.id.dlg_confirm).performClick();
        settle(); // the manual date is the keyboard's clock
        // The 65000 ms margin covers the minute-level setting plus the real and looper time that
        // settle() consumes.
        assertTrue(Math.abs(org.robolectric.shadows.ShadowSystem.currentTimeMillis()
                - new java.util.GregorianCalendar(2031, 2, 15, 9, 41).getTimeInMillis()) < 65000);
        Dialog d = click(time, R.id.set_time_zone);
        ListView zones = d.findViewById(R.id.dlg_list);
        // Every zone is scanned without a break, so if Asia/Tokyo is absent nothing is clicked and
        // the assertion below fails.
        for (int i = 0; i < zones.getCount(); i++) {
            if (((TimeZoneInfo) zones.getAdapter().getItem(i)).zoneId.equals("Asia/Tokyo")) {
                shadowOf(zones).performItemClick(i);
            }
        }
        settle();
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }

    @Test
    public void ftpServerIsSaved() {
        // Row 4 is the FTP page.
        View ftp = page(4);
        ((android.widget.Switch) ftp.findViewById(R.id.set_ftp_switch)).setChecked(true);
        // The switch is turned on and settled before the fields are typed in.
        settle();
        ((EditText) ftp.findViewById(R.id.set_ftp_addr_edit)).setText("10.1.2.9");
        ((EditText) ftp.findViewById(R.id.set_ftp_path_edit)).setText("records");
        ((EditText) ftp.findViewById(R.id.set_ftp_user_name_edit)).setText("ftpuser");
        ((EditText) ftp.findViewById(R.id.set_ftp_psw_edit)).setText("ftppass1");
        ftp.findViewById(R.id.set_ftp_param_ok).performClick();
        settle();
        // The saved server is read back from storage as the FTP record with id 1.
        assertEquals("10.1.2.9", AppState.getInstance().getStorage().getFtpInfo(1).getAddress());
    }

    @Test
    public void brightnessIsApplied() throws Exception {
        ((SeekBar) page(6).findViewById(R.id.set_brightness_seekbar)).setProgress(77);
        settle();
        // The brightness is read for the current user, which is how the assertion reaches the
        // per-user system setting.
        assertEquals(77, Settings.System.getIntForUser(set.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, android.os.UserHandle.USER_CURRENT));
    }

    @Test
    public void screenOffDelayJoystickAndAlarmAreAppliedAndTheLicenceNoticeOpens() throws Exception {
        View other = page(6);
        // Item 2 of the delay list gives a 30000 ms screen-off timeout, labelled "30 seconds".
        shadowOf((ListView) click(other, R.id.set_delay_btn).findViewById(R.id.dlg_list)).performItemClick(2);
        settle();
        assertEquals(30000, Settings.System.getInt(set.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("30 seconds", ((TextView) other.findViewById(R.id.set_delay_btn)).getText().toString());
        shadowOf((ListView) click(other, R.id.set_joystick_sensitivity_btn).findViewById(R.id.dlg_list)).performItemClick(2);
        settle();
        // ShadowJNIBusiness records each native setting by key, so the sensitivity can be read
        // back as joySens.
        assertEquals(2, shadows.ShadowJNIBusiness.getSetting("joySens"));
        assertEquals(2, PrefsUtils.getInt("joystick_sensitivity"));
        assertEquals("High", ((TextView) other.findViewById(R.id.set_joystick_sensitivity_btn)).getText().toString());
        android.widget.Switch alarm = other.findViewById(R.id.set_alarm_switch);
        // The switch is flipped from whatever state it starts in, so the test works either way;
        // storage keeps 1 for on and 0 for off.
        boolean on = !alarm.isChecked();
        alarm.setChecked(on);
        AppFlow.waitUntil(() -> AppState.getInstance().getStorage().getPadAttr().getAlarm() == (on ? 1 : 0));
        other.findViewById(R.id.set_license_notice_btn).performClick();
        // The notice opens an activity whose WebView loads the NOTICE.html asset.
        Activity notice = AppFlow.open(shadowOf(set).getNextStartedActivity());
        assertEquals("file:///android_asset/notice/NOTICE.html",
                shadowOf((android.webkit.WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** NTP at 2030-01-01 00:00:00 UTC, one answer, on this machine's loopback. */
    static final long NTP_TIME = 1893456000000L;
    /**
     * Thread that answers one NTP request; it is started by NtpStoredApp.onCreate and joined by
     * the NTP tests, and it is static because Robolectric creates the application itself.
     */
    static Thread ntpServer;

    /** The app as it starts with NTP on and a server stored in its settings (the NTP page refuses 127.x). */
    public static class NtpStoredApp extends com.hikvision.keyboards.app.CustomApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("keyboard_preference", MODE_PRIVATE).edit()
                    .putBoolean("npt_switch_set_key", true).putString("npt_ip_set_key", "127.0.0.1").commit();
            try {
                // The socket is bound on NTP port 123 before the app starts, so a request sent
                // during startup is not lost.
                DatagramSocket server = new DatagramSocket(123, InetAddress.getLoopbackAddress());
                ntpServer = new Thread(() -> {
                    // try-with-resources closes the socket after one reply, so only a single
                    // request is ever answered.
                    try (DatagramSocket s = server) {
                        byte[] buf = new byte[48];
                        DatagramPacket p = new DatagramPacket(buf, 48);
                        // If no request arrives within 10 s, receive throws and the thread ends
                        // without replying.
                        s.setSoTimeout(10000);
                        s.receive(p);
                        Thread.sleep(delay());
                        // Copies the request's transmit timestamp (bytes 40 to 47) into the
                        // originate field (bytes 24 to 31), where an NTP client matches a reply
                        // against its request.
                        System.arraycopy(buf, 40, buf, 24, 8);
                        // NTP seconds count from 1900, and 2208988800 is the offset from the Unix
                        // epoch: 1893456000 + 2208988800 = 4102444800, which is below 2^32 and so
                        // fits the 32-bit field.
                        long secs = NTP_TIME / 1000 + 2208988800L;
                        // Writes the seconds big-endian into the receive (32) and transmit (40)
                        // timestamps; the four fraction bytes after each are left as the request
                        // had them.
                        for (int off : new int[]{32, 40}) {
                            // For i = 0 to 3 the shift goes 24, 16, 8, 0, putting the most
                            // significant byte first.
                            for (int i = 0; i < 4; i++) buf[off + i] = (byte) (secs >> (24 - 8 * i));
                        }
                        buf[0] = 0x1C;
                        // The reply goes back to the address and port the request came from.
                        s.send(new DatagramPacket(buf, 48, p.getSocketAddress()));
                    } catch (java.io.IOException | InterruptedException ignored) {
                    }
                });
                ntpServer.start();
            } catch (java.io.IOException e) {
                // A bind failure, such as port 123 already being in use, aborts the application
                // start.
                throw new AssertionError(e);
            }
            super.onCreate();
        }

        /**
         * Hook for how many milliseconds the reply is held back; the base class answers at once.
         */
        int delay() {
            return 0;
        }
    }

    /** The same, the server answering 300 ms late. */
    public static class NtpSlowApp extends NtpStoredApp {
        @Override
        int delay() {
            return 300;
        }
    }

    @Test
    @org.robolectric.annotation.Config(application = NtpStoredApp.class)
    public void ntpSyncsAtStartWithTheStoredServer() throws Exception {
        // The server thread ends after replying or after its 10 s timeout, so joining first makes
        // sure the reply was sent.
        ntpServer.join(10000);
        // The check passes once the app's clock is within 60 s of NTP_TIME.
        com.hikvision.keyboards.AppFlow.waitUntil(() -> Math.abs(org.robolectric.shadows.ShadowSystem.currentTimeMillis() - NTP_TIME) < 60000);
        app.util.NtpTimeSync.getInstance().release();
    }

    @Test
    @org.robolectric.annotation.Config(application = NtpSlowApp.class)
    public void ntpSyncsWithASlowServer() throws Exception {
        // Runs the same checks with the server answering 300 ms late.
        ntpSyncsAtStartWithTheStoredServer();
    }

    private Dialog press(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        // The text comes from the app's custom toast layout (toast_txt), and the method returns
        // null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    /**
     * Import flow: the admin password, then the file key, then the first listed file, then the
     * confirmation.
     */
    private void importWithKey(View maintain, String key) {
        Dialog d = click(maintain, R.id.cfg_import_btn);
        type(d, R.id.psw_edit, "Kx7#pQ2m9");
        d = press(d, R.id.save_btn);
        type(d, R.id.psw_edit, key);
        d = press(d, R.id.save_btn);
        // Item 0 is the first file listed, which in these tests is the only file on the mounted
        // disk.
        shadowOf((ListView) d.findViewById(R.id.dlg_list)).performItemClick(0);
        settle();
        press(ShadowDialog.getLatestDialog(), R.id.dlg_confirm);
    }

    private File mountUDisk() throws java.io.IOException {
        // A temporary directory acts as the disk, and the MEDIA_MOUNTED broadcast with its file
        // URI tells the app where it is.
        File disk = Files.createTempDirectory("udisk").toFile();
        set.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(disk)));
        settle();
        return disk;
    }

    @Test
    public void updateCheckFlashesTheMcuFileOfTheUDisk() throws Exception {
        View maintain = page(5);
        File disk = mountUDisk();
        click(maintain, R.id.check_update_ll);
        // With the disk still empty, the update check toasts the app's message for code 8079.
        assertEquals(com.hikvision.keyboards.app.ErrorHelper.getErrMessage(8079), toast());
        // The file name is asked of AppState, so the test follows whatever name the app expects;
        // an empty file is enough.
        String name = AppState.getInstance().getMcuFileName();
        assertTrue(new File(disk, name).createNewFile());
        press(click(maintain, R.id.check_update_ll), R.id.confirm_btn);
        assertEquals(set.getString(R.string.computer_update_success), toast());
        // The shadow records the flashed file name under the key mcu.
        assertEquals(name, shadows.ShadowJNIBusiness.getSetting("mcu"));
        // A second disk at another path: its file is the one flashed.
        assertTrue(new File(disk, name).delete());
        assertTrue(new File(mountUDisk(), name).createNewFile());
        // Resetting toasts keeps the first success toast from satisfying the check below.
        ShadowToast.reset();
        press(click(maintain, R.id.check_update_ll), R.id.confirm_btn);
        assertEquals(set.getString(R.string.computer_update_success), toast());
    }

    @Test
    public void configIsExportedThenImportedWithTheSameKey() throws Exception {
        View maintain = page(5);
        File disk = mountUDisk();
        Dialog d = click(maintain, R.id.cfg_export_btn);
        type(d, R.id.psw_edit, "Kx7#pQ2m9");
        // Once the admin password is accepted, the export choice opens the dialog for a new key,
        // which is typed twice.
        d = press(press(d, R.id.save_btn), R.id.dlg_export);
        type(d, R.id.user_pwd, "Cfg#key42");
        type(d, R.id.again_user_pwd, "Cfg#key42");
        press(d, R.id.save_btn);
        String exported = set.getString(R.string.set_config_export_db_success);
        AppFlow.waitUntil(() -> exported.equals(toast()));
        // The export has to produce a configurationData file of at least 64512 bytes.
        assertTrue(new File(disk, "configurationData").length() >= 64512);

        // A wrong key leaves an unreadable file, which is refused.
        importWithKey(maintain, "Other#key7");
        String invalid = set.getString(R.string.set_config_import_db_invalid);
        AppFlow.waitUntil(() -> invalid.equals(toast()));
        // The app then ends itself, to start again on the imported configuration.
        AppFlow.untilExit(() -> {
            importWithKey(maintain, "Cfg#key42");
            String imported = set.getString(R.string.set_config_import_db_success);
            AppFlow.waitUntil(() -> imported.equals(toast()));
        });
    }

    /** A restore of the Maintain page, confirmed after the admin check; the app exits. */
    private void restore(int button) {
        View maintain = page(5);
        // A stored preference that a restore must remove; getIntOrMinusOne returns -1 once the key
        // is gone.
        PrefsUtils.putInt("joystick_sensitivity", 2);
        Dialog d = click(maintain, button);
        type(d, R.id.psw_edit, "Kx7#pQ2m9");
        Dialog confirm = press(d, R.id.save_btn);
        AppFlow.untilExit(() -> press(confirm, R.id.dlg_confirm));
        assertEquals(-1, PrefsUtils.getIntOrMinusOne("joystick_sensitivity"));
    }

    @Test
    public void simpleRestoreResetsTheSettings() {
        app.database.DatabaseManager storage = AppState.getInstance().getStorage();
        storage.updateFtpInfo(new app.model.FtpInfo(1, "10.1.2.9", "records", "ftpuser", "ftppass1", 0));
        assertEquals("10.1.2.9", storage.getFtpInfo(1).getAddress());
        restore(R.id.simple_recovery_btn);
        // After a simple restore the FTP record's address reads as a single space, and first_tag
        // is true.
        assertEquals(" ", storage.getFtpInfo(1).getAddress());
        assertTrue(PrefsUtils.getBoolean("first_tag"));
    }

    @Test
    public void completeRestoreRemovesTheDatabase() {
        // The database file must exist before a complete restore and be gone afterwards, with
        // Wi-Fi turned off.
        File db = new File(AppState.getInstance().getStorage().getDatabasePath());
        assertTrue(db.exists());
        restore(R.id.complete_recovery_btn);
        assertFalse(db.exists());
        assertFalse(((WifiManager) set.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void aboutShowsVersionsAndSevenTapsShowTheDeveloperRows() {
        View about = page(7);
        assertEquals("V1.0.0 build 000000", ((TextView) about.findViewById(R.id.app_joystick_text)).getText().toString());
        assertEquals("V7.3.0.0", ((TextView) about.findViewById(R.id.app_play_text)).getText().toString());
        View model = about.findViewById(R.id.device_model);
        // Seven ACTION_DOWN events, 100 ms apart, all sharing one down time; only touch-down
        // events are sent.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 7; i++) {
            model.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertEquals(set.getString(R.string.set_about_development_show_hint), toast());
        // Once the hint has appeared, row 6 shows the developer layout.
        shadowOf((ListView) set.findViewById(R.id.index_list)).performItemClick(6);
        settle();
        assertEquals(View.VISIBLE, set.findViewById(R.id.set_develop_layout).getVisibility());
    }

    @Test
    public void tapsWithAPauseBetweenDoNotShowTheDeveloperRows() {
        View model = page(7).findViewById(R.id.device_model);
        long t = android.os.SystemClock.uptimeMillis();
        // Four taps, a 1000 ms pause, then four more taps: neither run reaches seven, so the
        // developer rows stay hidden.
        for (long at : new long[] {0, 100, 200, 300, 1300, 1400, 1500, 1600}) {
            model.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + at, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertFalse(AppState.getInstance().isDevelopShown());
    }

    @Test
    public void helpPagesOpenFromAbout() {
        page(7).findViewById(R.id.app_help).performClick();
        Intent intent = shadowOf(set).getNextStartedActivity();
        // The help activity is built from the intent that the About page started.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ListView tabs = help.findViewById(R.id.tab_list);
        shadowOf(tabs).performItemClick(3);
        // Tab 3's page is the first child of help_layout, and its first child holds the title.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) help.findViewById(R.id.help_layout)).getChildAt(0);
        assertEquals(help.getString(R.string.set_help_live_view), ((TextView) page.getChildAt(0)).getText().toString());
    }
}

