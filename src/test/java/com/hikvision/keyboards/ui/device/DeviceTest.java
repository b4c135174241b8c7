/*
 * Drives the keyboard's device screen end to end on Robolectric after a keyboard login that lands
 * on it. Devices are added, rejected, renamed, deleted and added from a discovery search; channels
 * are exported to a temporary U disk and imported back; a group of two channels is made and
 * deleted. Helpers find the dialog on top, fill and save the device dialog, pass the admin check
 * and read the app's custom toast. Each step waits on the grid adapters, because the app updates
 * them asynchronously.
 */
package com.hikvision.keyboards.ui.device;

import static com.hikvision.keyboards.AppFlow.click;
import static com.hikvision.keyboards.AppFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.device.devicelist.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import shadows.ShadowJNIBusiness;

/** Devices, channels and groups, reached from keyboard login (kb_menu_tag 4). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Item count of a grid's adapter, which the tests poll to see when an asynchronous add or
     * delete has landed.
     */
    private static int count(Activity page, int grid) {
        return ((GridView) page.findViewById(grid)).getAdapter().getCount();
    }

    /** The dialog on top (the loading dialog shown last may be closed already). */
    private static Dialog top() {
        // Searches newest first, so the dialog opened last wins when it is still up. If no shown
        // dialog is showing, the index falls below zero and get throws, so call this only while
        // some dialog is open.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
    }

    /**
     * Fills the device dialog's address, user name and password, then presses save. The port field
     * is left as it is, so a caller can set a port first, as the add test does.
     */
    private static void saveDevice(Dialog dialog, String address) {
        ((TextView) dialog.findViewById(R.id.dev_address_edit)).setText(address);
        ((TextView) dialog.findViewById(R.id.user_name_edit)).setText("admin");
        ((TextView) dialog.findViewById(R.id.user_pwd_edit)).setText("Dvr#2024");
        click(dialog.findViewById(R.id.save_btn));
    }

    @Test
    public void devicesAreAddedEditedDeletedAndAddedFromSadp() {
        // Keyboard login with menu tag 4 lands on the device page used throughout this test.
        Activity page = AppFlow.loginKeyboard(4);
        click(page.findViewById(R.id.add_device_btn));
        // An empty address must be refused with the address-null toast before anything else is
        // checked.
        saveDevice(top(), "");
        assertEquals(page.getString(R.string.err_address_null), toast());
        ((TextView) top().findViewById(R.id.dev_port_edit)).setText("99999999999");
        saveDevice(top(), "192.0.2.2");
        assertEquals(page.getString(R.string.err_set_port), toast());
        ((TextView) top().findViewById(R.id.dev_port_edit)).setText("8000");
        saveDevice(top(), "192.0.2.2");
        // With the port corrected, the same dialog saves and the grid grows from 0 to 1.
        waitUntil(() -> count(page, R.id.device_list_grid) == 1);
        click(page.findViewById(R.id.add_device_btn));
        saveDevice(top(), "192.0.2.3");
        waitUntil(() -> count(page, R.id.device_list_grid) == 2);

        GridView grid = page.findViewById(R.id.device_list_grid);
        // Lets pending main-looper work run for 600 ms before the grid takes an item click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(grid).performItemClick(1);
        Dialog edit = top();
        ((TextView) edit.findViewById(R.id.dev_name_edit)).setText("Gate");
        click(edit.findViewById(R.id.save_btn));
        // Waits for the edit dialog to close, so the assertion below reads the renamed item rather
        // than the old one.
        waitUntil(() -> !edit.isShowing());
        assertEquals("Gate", ((DeviceItem) grid.getAdapter().getItem(1)).getDevice().getName());

        // Delete mode: select the first device, press delete, then confirm; two devices become
        // one.
        click(page.findViewById(R.id.del_device_btn));
        shadowOf(grid).performItemClick(0);
        click(page.findViewById(R.id.del_text));
        click(top().findViewById(R.id.dlg_confirm));
        waitUntil(() -> count(page, R.id.device_list_grid) == 1);

        // Two devices that the native shadow reports to the discovery search.
        ShadowJNIBusiness.addSadpDevice("DS-7608", "192.0.2.5", 8000);
        ShadowJNIBusiness.addSadpDevice("DS-2CD", "192.0.2.6", 8000);
        click(page.findViewById(R.id.add_all_device_btn));
        Dialog sadp = top();
        ListView found = sadp.findViewById(R.id.dlg_list);
        // Waits for both discovered devices before selecting them.
        waitUntil(() -> found.getAdapter().getCount() == 2);
        shadowOf(found).performItemClick(0);
        shadowOf(found).performItemClick(1);
        click(sadp.findViewById(R.id.add_device_btn));
        // The discovered devices still need credentials; the login dialog adds them. One existing
        // device plus two found gives three.
        Dialog login = top();
        ((TextView) login.findViewById(R.id.user_name_edit)).setText("admin");
        ((TextView) login.findViewById(R.id.password_edit)).setText("Dvr#2024");
        click(login.findViewById(R.id.add_device_btn));
        waitUntil(() -> count(page, R.id.device_list_grid) == 3);
    }

    /**
     * Adds two devices in turn, waiting for counts 1 then 2, then opens page `page` of the side
     * index list (1 channels, 2 groups) and idles 600 ms.
     */
    private static Activity withTwoDevices(int page) {
        Activity activity = AppFlow.loginKeyboard(4);
        for (int i = 2; i <= 3; i++) {
            click(activity.findViewById(R.id.add_device_btn));
            saveDevice(top(), "192.0.2." + i);
            // An effectively final copy of i - 1, so the lambda can read it.
            int devices = i - 1;
            waitUntil(() -> count(activity, R.id.device_list_grid) == devices);
        }
        shadowOf((ListView) activity.findViewById(R.id.index_list)).performItemClick(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /**
     * Text of the latest toast's toast_txt view, or null when no toast was shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    /**
     * Types the admin password into the verification dialog on top and saves. It returns whatever
     * dialog is on top afterwards, which is the dialog the guarded action opens.
     */
    private static Dialog verifyAdmin() {
        Dialog verify = top();
        ((TextView) verify.findViewById(R.id.psw_edit)).setText("12345");
        click(verify.findViewById(R.id.save_btn));
        return top();
    }

    /**
     * Name of the first channel in the channel grid.
     */
    private static String channelName(GridView grid) {
        return ((com.hikvision.keyboards.ui.device.channel.DeviceItem) grid.getAdapter().getItem(0)).getName();
    }

    @Test
    public void channelsAreEditedExportedAndImportedBack() throws Exception {
        Activity page = withTwoDevices(1);
        GridView grid = page.findViewById(R.id.channel_list_grid);
        // The two devices' channels must be loaded before the first name is taken.
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        String name = channelName(grid);
        File disk = Files.createTempDirectory("udisk").toFile();
        // The export writes into the folder stored under u_disk_path, here a fresh temporary
        // directory.
        PrefsUtils.putString("u_disk_path", disk.getPath());

        click(page.findViewById(R.id.export_channel_btn));
        click(verifyAdmin().findViewById(R.id.dlg_export));
        waitUntil(() -> page.getString(R.string.export_channel_xls_ok).equals(toast()));
        // The temporary folder held nothing before, so its only entry must be the exported sheet.
        assertEquals("input_channel_list.xls", disk.list()[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(grid).performItemClick(0);
        Dialog edit = top();
        ((TextView) edit.findViewById(R.id.chan_name_edit)).setText("Lobby");
        click(edit.findViewById(R.id.save_btn));
        // The rename must show in the grid before the import, so that the import's effect can be
        // seen.
        waitUntil(() -> "Lobby".equals(channelName(grid)));

        click(page.findViewById(R.id.import_channel_btn));
        // Picks the first file offered for import, which is the sheet exported above.
        shadowOf((ListView) verifyAdmin().findViewById(R.id.dlg_list)).performItemClick(0);
        click(top().findViewById(R.id.dlg_confirm));
        // The import wrote the exported list back, so the first channel has its old name again.
        waitUntil(() -> name.equals(channelName(grid)));
    }

    @Test
    public void groupOfChannelsIsMadeAndDeleted() {
        // Page 2 of the index list is the group page.
        Activity page = withTwoDevices(2);
        GridView grid = page.findViewById(R.id.group_list_grid);
        click(page.findViewById(R.id.add_group_btn));
        Dialog edit = top();
        ((TextView) edit.findViewById(R.id.group_name_edit)).setText("Doors");
        ((TextView) edit.findViewById(R.id.group_id_edit)).setText("1");
        ((TextView) edit.findViewById(R.id.turn_time_edit)).setText("20");
        click(edit.findViewById(R.id.save_btn));
        // Saving the group details opens the channel picker, where the first two channels are
        // chosen.
        Dialog channels = top();
        shadowOf((ListView) channels.findViewById(R.id.channel_list)).performItemClick(0);
        shadowOf((ListView) channels.findViewById(R.id.channel_list)).performItemClick(1);
        click(channels.findViewById(R.id.save_btn));
        waitUntil(() -> grid.getAdapter().getCount() == 1);

        // Same delete flow as for devices: delete mode, select, delete, confirm; one group becomes
        // none.
        click(page.findViewById(R.id.del_group_btn));
        shadowOf(grid).performItemClick(0);
        click(page.findViewById(R.id.del_text));
        click(top().findViewById(R.id.dlg_confirm));
        waitUntil(() -> grid.getAdapter().getCount() == 0);
    }
}
