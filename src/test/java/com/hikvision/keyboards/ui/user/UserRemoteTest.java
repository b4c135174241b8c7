/*
 * Robolectric tests that log into the keyboard through AppFlow, add DVRs through DeviceModel at
 * loopback addresses, and then work the users page and the remote-control page. Each user change
 * is guarded by an admin-password dialog; verifyAdmin fills it in and returns the dialog that
 * follows. Results are awaited by polling with waitUntil rather than a fixed wait. Remote keys are
 * checked through the last code ShadowJNIBusiness records under dvrCtrl plus the DVR's address.
 */
package com.hikvision.keyboards.ui.user;

import static com.hikvision.keyboards.AppFlow.click;
import static com.hikvision.keyboards.AppFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hikvision.padsdk.JNIDevObj;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.device.devicelist.DeviceModel;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.remote.RemoteCtrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowJNIBusiness;

/** Remote control of DVRs and the users page, reached from keyboard login as admin. */
@RunWith(RobolectricTestRunner.class)
public class UserRemoteTest {

    private static void addDevice(String ip) {
        // A one-element array lets the anonymous listener set the flag that waitUntil polls.
        boolean[] done = new boolean[1];
        // Every device uses port 8000 and the same credentials; only the IP differs between calls.
        new DeviceModel().addDevice("", new JNIDevObj(ip, 8000, "admin", "Dvr#2024", 0), new ItemListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                done[0] = result;
            }

            @Override
            public void onFailure(int code) {
                // A failure code becomes an AssertionError so that the test fails instead of
                // waiting on a flag that never changes.
                throw new AssertionError(code);
            }
        });
        waitUntil(() -> done[0]);
    }

    private static Dialog verifyAdmin() {
        Dialog verify = ShadowDialog.getLatestDialog();
        ((TextView) verify.findViewById(R.id.psw_edit)).setText("12345");
        click(verify.findViewById(R.id.save_btn));
        return ShadowDialog.getLatestDialog();
    }

    private static void addUser(UserActivity page, String name, String pwd, String confirm) {
        click(page.findViewById(R.id.add_user_btn));
        Dialog add = verifyAdmin();
        ((TextView) add.findViewById(R.id.user_name_edit)).setText(name);
        ((TextView) add.findViewById(R.id.password_edit)).setText(pwd);
        ((TextView) add.findViewById(R.id.confirm_pwd_edit)).setText(confirm);
        // add_device_btn is the confirm button of the add-user dialog.
        click(add.findViewById(R.id.add_device_btn));
    }

    private static int users(UserActivity page) {
        // Counts the adapter's entries, so rows that have not been laid out are counted too.
        return ((GridView) page.findViewById(R.id.user_list_grid)).getAdapter().getCount();
    }

    @Test
    public void usersAreAddedSearchedChangedAndDeleted() {
        UserActivity page = (UserActivity) AppFlow.loginKeyboard(5);
        addDevice("127.0.0.2");
        // The one user listed at first is the existing account, before any user is added.
        waitUntil(() -> users(page) == 1);

        // Confirmation differs from the password, so the dialog stays open with a mismatch toast.
        addUser(page, "operator", "Oper#2024x", "Oper#2024y");
        assertEquals(page.getString(R.string.err_user_psw_mismatch),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString());

        for (String name : new String[] {"operator", "viewer"}) {
            // The dialog left open by the previous step is dismissed before the next add.
            ShadowDialog.getLatestDialog().dismiss();
            addUser(page, name, "Oper#2024x", "Oper#2024x");
            Dialog devices = ShadowDialog.getLatestDialog();
            ListView list = devices.findViewById(R.id.device_list);
            // The new user is given the first device in the list before saving.
            shadowOf(list).performItemClick(0);
            click(devices.findViewById(R.id.save_btn));
            // Each add raises the count by one: 1 + operator = 2, then + viewer = 3.
            int expected = name.equals("operator") ? 2 : 3;
            waitUntil(() -> users(page) == expected);
        }
        GridView grid = page.findViewById(R.id.user_list_grid);
        // Grid item 2 is viewer, whose role is 1.
        assertEquals(1, ((UserInfo) grid.getAdapter().getItem(2)).getRole());

        ((TextView) page.findViewById(R.id.user_search_edit)).setText("view");
        click(page.findViewById(R.id.user_search_btn));
        waitUntil(() -> users(page) == 1);
        TextView search = page.findViewById(R.id.user_search_edit);
        // The search field drops Chinese characters and keeps the rest, so "v中iew" becomes "view".
        search.setText("v中iew"); // Chinese is cut out, what follows it stays
        assertEquals("view", search.getText().toString());
        ((TextView) page.findViewById(R.id.user_search_edit)).setText("");
        waitUntil(() -> users(page) == 3);

        // change viewer's password, then log in as viewer
        shadowOf((GridView) page.findViewById(R.id.user_list_grid)).performItemClick(2);
        Dialog info = verifyAdmin();
        click(info.findViewById(R.id.modify_password_btn));
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((TextView) pwd.findViewById(R.id.new_password_edit)).setText("View#2025z");
        ((TextView) pwd.findViewById(R.id.confirm_password_edit)).setText("View#2025z");
        click(pwd.findViewById(R.id.save_btn));
        waitUntil(() -> !pwd.isShowing());

        // Viewer logs in with the changed password and gets user id 3.
        LoginActivity login = AppFlow.startLogin(5);
        ((TextView) login.findViewById(R.id.kb_username)).setText("viewer");
        ((TextView) login.findViewById(R.id.kb_pwd)).setText("View#2025z");
        click(login.findViewById(R.id.kb_login_btn));
        AppFlow.next();
        assertEquals(3, AppState.getInstance().getUserId());

        // delete operator
        click(page.findViewById(R.id.del_user_btn));
        verifyAdmin();
        // In delete mode, grid item 0 is chosen and the deletion is confirmed, leaving 2 users.
        shadowOf((GridView) page.findViewById(R.id.user_list_grid)).performItemClick(0);
        click(page.findViewById(R.id.del_text));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm));
        waitUntil(() -> users(page) == 2);
    }

    @Test
    public void remoteKeysReachTheSelectedDvr() {
        AppFlow.passHardwareCheck();
        Activity first = AppFlow.loginKeyboard(3);
        addDevice("127.0.0.2");
        addDevice("127.0.0.3");
        // The remote-control page is opened directly by intent from the logged-in activity.
        RemoteCtrlActivity page = (RemoteCtrlActivity) AppFlow.open(new android.content.Intent(first, RemoteCtrlActivity.class));
        ListView dvrs = page.findViewById(R.id.remote_ctrl_device_list);
        waitUntil(() -> dvrs.getAdapter() != null && dvrs.getAdapter().getCount() == 2);
        // Item 1 is the second device added, shown as its address with the port.
        shadowOf(dvrs).performItemClick(1);
        assertEquals("127.0.0.3:8000", ((TextView) page.findViewById(R.id.remote_ctrl_address)).getText().toString());

        click(page.findViewById(R.id.dvr_panel_num_12_btn));
        // The shadow keeps only the last code sent to each address, so every wait sees the latest
        // send replace the previous one: 45 for key 12, 15 on pressing up, and 32 on releasing it.
        waitUntil(() -> Integer.valueOf(45).equals(ShadowJNIBusiness.getSetting("dvrCtrl 127.0.0.3:8000")));
        View up = page.findViewById(R.id.dvr_panel_up_btn);
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> Integer.valueOf(15).equals(ShadowJNIBusiness.getSetting("dvrCtrl 127.0.0.3:8000")));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> Integer.valueOf(32).equals(ShadowJNIBusiness.getSetting("dvrCtrl 127.0.0.3:8000")));
    }
}
