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

import java.time.Duration;
import java.util.List;

import shadows.ShadowJNIBusiness;

/** Devices, channels and groups, reached from keyboard login (kb_menu_tag 4). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static int count(Activity page, int grid) {
        return ((GridView) page.findViewById(grid)).getAdapter().getCount();
    }

    /** The dialog on top (the loading dialog shown last may be closed already). */
    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
    }

    private static void saveDevice(Dialog dialog, String address) {
        ((TextView) dialog.findViewById(R.id.dev_address_edit)).setText(address);
        ((TextView) dialog.findViewById(R.id.user_name_edit)).setText("admin");
        ((TextView) dialog.findViewById(R.id.user_pwd_edit)).setText("Dvr#2024");
        click(dialog.findViewById(R.id.save_btn));
    }

    @Test
    public void devicesAreAddedEditedDeletedAndAddedFromSadp() {
        Activity page = AppFlow.loginKeyboard(4);
        click(page.findViewById(R.id.add_device_btn));
        saveDevice(top(), "");
        assertEquals(page.getString(R.string.err_address_null),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString());
        saveDevice(top(), "192.0.2.2");
        waitUntil(() -> count(page, R.id.device_list_grid) == 1);
        click(page.findViewById(R.id.add_device_btn));
        saveDevice(top(), "192.0.2.3");
        waitUntil(() -> count(page, R.id.device_list_grid) == 2);

        GridView grid = page.findViewById(R.id.device_list_grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(grid).performItemClick(1);
        Dialog edit = top();
        ((TextView) edit.findViewById(R.id.dev_name_edit)).setText("Gate");
        click(edit.findViewById(R.id.save_btn));
        waitUntil(() -> "Gate".equals(((DeviceItem) grid.getAdapter().getItem(1)).getDevice().getName()));

        click(page.findViewById(R.id.del_device_btn));
        shadowOf(grid).performItemClick(0);
        click(page.findViewById(R.id.del_text));
        click(top().findViewById(R.id.dlg_confirm));
        waitUntil(() -> count(page, R.id.device_list_grid) == 1);

        ShadowJNIBusiness.addSadpDevice("DS-7608", "192.0.2.5", 8000);
        ShadowJNIBusiness.addSadpDevice("DS-2CD", "192.0.2.6", 8000);
        click(page.findViewById(R.id.add_all_device_btn));
        Dialog sadp = top();
        ListView found = sadp.findViewById(R.id.dlg_list);
        waitUntil(() -> found.getAdapter().getCount() == 2);
        shadowOf(found).performItemClick(0);
        shadowOf(found).performItemClick(1);
        click(sadp.findViewById(R.id.add_device_btn));
        Dialog login = top();
        ((TextView) login.findViewById(R.id.user_name_edit)).setText("admin");
        ((TextView) login.findViewById(R.id.password_edit)).setText("Dvr#2024");
        click(login.findViewById(R.id.add_device_btn));
        waitUntil(() -> count(page, R.id.device_list_grid) == 3);
    }
}
