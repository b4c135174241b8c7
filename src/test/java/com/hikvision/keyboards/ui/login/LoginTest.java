/*
 * Robolectric tests of app start, the home screen, the activation dialog, the keyboard, server and
 * OEM login forms, and the drawer menus. Each test builds or logs into screens through AppFlow,
 * clicks with AppFlow.click and reads the next started activity's intent with AppFlow.next. The
 * login form is chosen by the intent_tag extra, and logout is checked by the tag it sends back.
 * Passwords and SDK answers come from the stored admin user and ShadowJNIBusiness.
 */
package com.hikvision.keyboards.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.EventDispatcher;
import app.util.PrefsUtils;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import shadows.ShadowJNIBusiness;

/** Start, home, activation, keyboard/server/OEM login and the drawers (jobs 1-7). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Prefix that activity class names are compared against.
     */
    private static final String UI = "com.hikvision.keyboards.ui.";

    /**
     * holder must be a Dialog or an Activity; anything else fails the cast.
     */
    private static void type(Object holder, int id, String value) {
        TextView view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        view.setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes one started-activity intent.
     */
    private static String started() {
        return AppFlow.next().getComponent().getClassName();
    }

    private static void selectItem(Activity screen, int listId, int position) {
        ListView menu = screen.findViewById(listId);
        // Hands performItemClick a row built from the adapter, because the ListView may have no
        // laid-out children; the position doubles as the row id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void appStartOpensTheDatabaseAndStartsTheServices() {
        // User 1, named admin, is already in the database at app start.
        assertEquals("admin", AppState.getInstance().getStorage().getUser(1).getName());
        Set<String> services = new HashSet<>();
        // Polls started services and collects their short class names in a set, so repeats count
        // once. The wait ends at two names.
        AppFlow.waitUntil(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                services.add(service.getComponent().getShortClassName());
            }
            return services.size() == 2;
        });
        assertTrue(services.contains(".web.WebService") && services.contains(".sadp.SADPService"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("com.android.netkeyboard.action.Exception")));
    }

    @Test
    public void passwordMigrationLeavesAUserThatTheOldCipherCannotReadAsItIs() {
        SQLiteDatabase db = AppState.getInstance().getStorage().getDatabase();
        // Overwrites user 1's chUserName with text the old cipher cannot read.
        db.execSQL("UPDATE userinfo SET chUserName = ? WHERE nUserID = 1", new Object[] {"unreadable"});
        AppState.getInstance().getStorage().migrateUserPasswords();
        Cursor row = db.rawQuery("SELECT chUserName FROM userinfo WHERE nUserID = 1", null);
        assertTrue(row.moveToFirst());
        // Migration must leave that row exactly as it was written.
        assertEquals("unreadable", row.getString(0));
        row.close();
    }

    @Test
    public void homeShowsWarningUntilHardwareCheckPassesThenTilesAndGearOpenTheirScreens() {
        HomeActivity warn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Before the hardware check passes, home shows the warning and has no keyboard tile.
        assertNull(warn.findViewById(R.id.home_kb_layout));

        AppFlow.passHardwareCheck();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Keyboard", text(home, R.id.home_kb_text));
        AppFlow.click(home.findViewById(R.id.home_ismc_layout));
        Intent login = AppFlow.next();
        assertEquals(UI + "login.LoginActivity", login.getComponent().getClassName());
        // The home_ismc_layout tile opens the login form with tag 1.
        assertEquals(1, login.getIntExtra("intent_tag", 0));

        AppFlow.click(home.findViewById(R.id.home_set_img));
        Dialog verify = ShadowDialog.getLatestDialog();
        // The gear asks for the admin password before it opens settings.
        type(verify, R.id.psw_edit, "12345");
        AppFlow.click(verify.findViewById(R.id.save_btn));
        assertEquals(UI + "settings.SetActivity", started());
    }

    @Test
    public void activationClosesOnSadpEventAndSetsTheAdminPassword() {
        AppFlow.passHardwareCheck();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The first home screen after the check shows a dialog, and event 1 from EventDispatcher
        // closes it.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        EventDispatcher.getInstance().send(1, null);
        AppFlow.waitUntil(() -> !first.isShowing());

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog activate = ShadowDialog.getLatestDialog();
        // Both password fields must match. Saving sets the first_tag preference, after which
        // keyboard login accepts the new password.
        type(activate, R.id.user_pwd, "Keyb0ard#Pass");
        type(activate, R.id.again_user_pwd, "Keyb0ard#Pass");
        AppFlow.click(activate.findViewById(R.id.save_btn));
        AppFlow.waitUntil(() -> PrefsUtils.getBoolean("first_tag"));

        LoginActivity login = AppFlow.startLogin(5);
        type(login, R.id.kb_pwd, "Keyb0ard#Pass");
        AppFlow.click(login.findViewById(R.id.kb_login_btn));
        assertEquals(UI + "live.LiveActivity", started());
    }

    @Test
    public void keyboardLoginRefusesWrongPasswordListsUsersAndOpensLastPage() {
        LoginActivity login = AppFlow.startLogin(5);
        // The keyboard form (tag 5) preselects admin, and its user popup lists the single stored
        // user.
        assertEquals("admin", text(login, R.id.kb_username));
        AppFlow.click(login.findViewById(R.id.kb_username));
        ListView users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.kb_user_listview);
        assertEquals(1, users.getAdapter().getCount());

        type(login, R.id.kb_pwd, "wrong");
        AppFlow.click(login.findViewById(R.id.kb_login_btn));
        // The wrong-password hint is compared as exact text, including the attempts count.
        assertEquals("Wrong password, 6 attempts left", text(login, R.id.login_error_hint));

        // With these preferences set, login opens menu page 4, the device screen, instead of live
        // view.
        PrefsUtils.putInt("last_user_id", 1);
        PrefsUtils.putInt("kb_menu_tag", 4);
        type(login, R.id.kb_pwd, "12345");
        AppFlow.click(login.findViewById(R.id.kb_login_btn));
        assertEquals(UI + "device.DeviceActivity", started());
    }

    @Test
    public void serverLoginOfEachTypeOpensItsScreenAskingForTheCaptchaWhenNeeded() throws Exception {
        String[] screens = {"ismc.ismcvideowall.ISMCVideoWallActivity", "kps.ivms.IVMSActivity",
                "matrix.MatrixActivity", "hcserver.hcwall.HCWallActivity"};
        // Tags 1 to 4 each open their own screen, in the order of screens.
        for (int tag = 1; tag <= 4; tag++) {
            AppFlow.serverLogin(tag);
            assertEquals(UI + screens[tag - 1], started());
        }
        for (int tag : new int[] {1, 4}) {
            // Tags 1 and 4 are run again with the shadow's flag set only for tag 4, which changes
            // the screen tag 4 leads to.
            ShadowJNIBusiness.setHikCentral(tag == 4);
            AppState.getInstance().getBusiness().getVerityImage(1);
            LoginActivity login = AppFlow.serverLogin(tag);
            ImageView picture = login.findViewById(R.id.verity_img);
            // The captcha image loads asynchronously, and the shadow's captcha text is typed back.
            AppFlow.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
            type(login, R.id.verity_text, ShadowJNIBusiness.getCaptcha());
            AppFlow.click(login.findViewById(R.id.server_login_btn));
            assertEquals(UI + (tag == 1 ? screens[0] : "kps.hikcentral.HikCentralActivity"), started());
        }
    }

    @Test
    public void oemLoginOpensOemScreen() {
        // Tag 6 is the OEM form.
        LoginActivity login = AppFlow.startLogin(6);
        assertEquals("OEM", text(login, R.id.logo_text));
        type(login, R.id.input_oem_ip, "192.0.2.10");
        type(login, R.id.input_oem_port, "8000");
        AppFlow.click(login.findViewById(R.id.oem_login_btn));
        assertEquals(UI + "oem.OEMActivity", started());
    }

    @Test
    public void drawerItemsOpenTheirPagesAndLogoutReturnsToLogin() {
        Activity live = AppFlow.loginKeyboard(0);
        // Opening drawer item 4 also stores 4 in kb_menu_tag.
        selectItem(live, R.id.keyboard_menu_list, 4);
        assertEquals(UI + "device.DeviceActivity", started());
        assertEquals(4, PrefsUtils.getInt("kb_menu_tag"));
        AppFlow.click(live.findViewById(R.id.back_home_btn));
        AppFlow.click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logout));
        Intent login = AppFlow.next();
        // Logging out of live view returns to the keyboard form, tag 5.
        assertEquals(5, login.getIntExtra("intent_tag", 0));

        String[] lives = {"ismc.ismclive.ISMCLiveActivity", "hcserver.hclive.HCLiveActivity"};
        for (int tag : new int[] {1, 4}) {
            AppFlow.serverLogin(tag);
            Activity wall = AppFlow.open(AppFlow.next());
            selectItem(wall, R.id.ivms_menu_list, 1);
            // tag / 4 maps tag 1 to index 0 and tag 4 to index 1.
            assertEquals(UI + lives[tag / 4], started());
            AppFlow.click(wall.findViewById(R.id.logout_btn));
            AppFlow.click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logout));
            // Logout returns to the same login tag it came from.
            assertEquals(tag, AppFlow.next().getIntExtra("intent_tag", 0));
            // No platform is left bound: the SDK gives the keyboard its own wall permission back.
            assertEquals(1, AppState.getInstance().getBusiness().getWallPermission());
        }
        // With the shadow's flag set, logging in with tag 4 and then out returns tag 2 instead.
        ShadowJNIBusiness.setHikCentral(true);
        AppFlow.serverLogin(4);
        Activity central = AppFlow.open(AppFlow.next());
        AppFlow.click(central.findViewById(R.id.logout_btn));
        AppFlow.click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logout));
        assertEquals(2, AppFlow.next().getIntExtra("intent_tag", 0));
    }
}
