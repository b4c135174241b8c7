package com.hikvision.keyboards.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.home.HomeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shadows.ShadowMtd;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class SettingsTest {
    private Dialog dialog;

    /** Lets the app's background tasks finish and their results reach the main thread. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Home gear, then the admin password; returns what the app started. */
    private Intent gear(String password) {
        ShadowMtd.setSecExist(0);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog activation = ShadowDialog.getLatestDialog();
        if (activation != null) {
            // First run: the admin password is set once.
            ((EditText) activation.findViewById(R.id.user_pwd)).setText("Kx7#pQ2m9");
            ((EditText) activation.findViewById(R.id.again_user_pwd)).setText("Kx7#pQ2m9");
            activation.findViewById(R.id.save_btn).performClick();
            settle();
        }
        home.findViewById(R.id.home_set_img).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.psw_edit)).setText(password);
        dialog.findViewById(R.id.save_btn).performClick();
        settle();
        return shadowOf(home).getNextStartedActivity();
    }

    private SetActivity openSettings() {
        Intent intent = gear("Kx7#pQ2m9");
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        SetActivity set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        settle();
        return set;
    }

    @Test
    public void wrongAdminPasswordIsRefused() {
        assertNull(gear("wrong1"));
        assertEquals(dialog.getContext().getString(R.string.login_password_count_hint, 6),
                ((TextView) dialog.findViewById(R.id.pwd_err)).getText().toString());
    }

    @Test
    public void menuOpensEachPage() {
        SetActivity set = openSettings();
        ListView menu = set.findViewById(R.id.index_list);
        for (int i = 0; i < menu.getCount(); i++) {
            shadowOf(menu).performItemClick(i);
            settle();
            assertNotNull(set.getFragmentManager().findFragmentById(R.id.set_content));
        }
    }
}

