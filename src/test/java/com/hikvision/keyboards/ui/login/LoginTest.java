package com.hikvision.keyboards.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.util.EventDispatcher;
import app.util.PrefsUtils;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.settings.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, home, activation, keyboard/server/OEM login and the drawers (jobs 1-7). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Object holder, int id, String value) {
        TextView view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        view.setText(value);
    }

    private static String started() {
        return AppFlow.next().getComponent().getClassName();
    }

    @Test
    public void homeShowsWarningUntilHardwareCheckPassesThenTilesAndGearOpenTheirScreens() {
        HomeActivity warn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(warn.findViewById(R.id.home_kb_layout));

        AppFlow.passHardwareCheck();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Keyboard", text(home, R.id.home_kb_text));
        AppFlow.click(home.findViewById(R.id.home_kb_layout));
        Intent login = AppFlow.next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(5, login.getIntExtra("intent_tag", 0));

        AppFlow.click(home.findViewById(R.id.home_set_img));
        Dialog verify = ShadowDialog.getLatestDialog();
        type(verify, R.id.psw_edit, "12345");
        AppFlow.click(verify.findViewById(R.id.save_btn));
        assertEquals(SetActivity.class.getName(), started());
    }

    @Test
    public void activationClosesOnSadpEventAndSetsTheAdminPassword() {
        AppFlow.passHardwareCheck();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        EventDispatcher.getInstance().send(1, null);
        AppFlow.waitUntil(() -> !first.isShowing());

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog activate = ShadowDialog.getLatestDialog();
        type(activate, R.id.user_pwd, "Keyb0ard#Pass");
        type(activate, R.id.again_user_pwd, "Keyb0ard#Pass");
        AppFlow.click(activate.findViewById(R.id.save_btn));
        AppFlow.waitUntil(() -> PrefsUtils.getBoolean("first_tag"));

        LoginActivity login = AppFlow.startLogin(5);
        type(login, R.id.kb_pwd, "Keyb0ard#Pass");
        AppFlow.click(login.findViewById(R.id.kb_login_btn));
        assertEquals("com.hikvision.keyboards.ui.live.LiveActivity", started());
    }

    @Test
    public void keyboardLoginRefusesWrongPasswordListsUsersAndOpensLastPage() {
        LoginActivity login = AppFlow.startLogin(5);
        AppFlow.waitUntil(() -> "admin".equals(text(login, R.id.kb_username)));
        AppFlow.click(login.findViewById(R.id.kb_username));
        ListView users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.kb_user_listview);
        assertEquals(1, users.getAdapter().getCount());

        type(login, R.id.kb_pwd, "wrong");
        AppFlow.click(login.findViewById(R.id.kb_login_btn));
        assertEquals("Wrong password, 6 attempts left", text(login, R.id.login_error_hint));
        assertNull(shadowOf(login).getNextStartedActivity());

        PrefsUtils.putInt("kb_menu_tag", 4);
        type(login, R.id.kb_pwd, "12345");
        AppFlow.click(login.findViewById(R.id.kb_login_btn));
        assertEquals("com.hikvision.keyboards.ui.live.LiveActivity", started());
    }

    @Test
    public void serverLoginOfEachTypeOpensItsScreen() {
        String[] screens = {"ismc.ismcvideowall.ISMCVideoWallActivity", "kps.ivms.IVMSActivity",
                "matrix.MatrixActivity", "hcserver.hcwall.HCWallActivity"};
        for (int tag = 1; tag <= 4; tag++) {
            LoginActivity login = AppFlow.startLogin(tag);
            AppFlow.click(login.findViewById(R.id.ip_dispose_btn));
            Dialog address = ShadowDialog.getLatestDialog();
            type(address, R.id.server_ip_edit, "127.0.0.1");
            type(address, R.id.server_port_edit, "8000");
            AppFlow.click(address.findViewById(R.id.dlg_ok));
            type(login, R.id.ivms_username, "admin");
            type(login, R.id.ivms_pwd, "Server#2024");
            AppFlow.click(login.findViewById(R.id.server_login_btn));
            assertEquals("com.hikvision.keyboards.ui." + screens[tag - 1], started());
        }
    }

    @Test
    public void oemLoginOpensOemScreen() {
        LoginActivity login = AppFlow.startLogin(6);
        assertEquals("OEM", text(login, R.id.logo_text));
        type(login, R.id.input_oem_ip, "127.0.0.1");
        type(login, R.id.input_oem_port, "8000");
        AppFlow.click(login.findViewById(R.id.oem_login_btn));
        assertEquals("com.hikvision.keyboards.ui.oem.OEMActivity", started());
    }
}
