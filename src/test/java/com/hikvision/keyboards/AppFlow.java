package com.hikvision.keyboards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.PrefsUtils;

import com.hikvision.keyboards.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shadows.ShadowMtd;

/** Steps shared by the tests: the ways a user reaches the screens from the start. */
public final class AppFlow {

    /** The genuine-hardware check passes, by the test's own call to the HAL stand-in. */
    public static void passHardwareCheck() {
        ShadowMtd.setSecExist(0);
    }

    /** LoginActivity with the intent_tag a home tile gives it (1 iSMC ... 5 keyboard, 6 OEM). */
    public static LoginActivity startLogin(int tag) {
        passHardwareCheck();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent.putExtra("intent_tag", tag)).setup().get();
    }

    /** Keyboard login as admin/12345 onto page menuTag (kb_menu_tag, as an earlier admin login left it). */
    public static Activity loginKeyboard(int menuTag) {
        LoginActivity login = startLogin(5);
        PrefsUtils.putInt("last_user_id", 1);
        PrefsUtils.putInt("kb_menu_tag", menuTag);
        ((TextView) login.findViewById(R.id.kb_username)).setText("admin");
        ((TextView) login.findViewById(R.id.kb_pwd)).setText("12345");
        click(login.findViewById(R.id.kb_login_btn));
        return open(next());
    }

    /** A tap, half a second after the last one (AppUtil.isRapidClick drops quicker taps). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Runs the main looper, while background tasks finish, until done holds. */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next Intent the app started. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the activity the Intent names, as Android would start it. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
