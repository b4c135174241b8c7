package com.hikvision.keyboards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.task.TaskExecutor;
import app.util.AppUtil;
import app.util.EventDispatcher;
import app.util.PrefsUtils;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Resetter;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import shadows.ShadowMtd;

/**
 * Steps shared by the tests: the ways a user reaches the screens from the start.
 */
public final class AppFlow implements TestEnvironmentLifecyclePlugin {

    /** The genuine-hardware check passes, by the test's own call to the HAL stand-in. */
    public static void passHardwareCheck() {
        ShadowMtd.setSecExist(0);
    }

    /** LoginActivity with the intent_tag a home tile gives it (1 iSMC ... 5 keyboard, 6 OEM). */
    public static LoginActivity startLogin(int tag) {
        passHardwareCheck();
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("intent_tag", tag);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView user = login.findViewById(tag == 5 ? R.id.kb_username : R.id.ivms_username);
        waitUntil(() -> user.length() > 0);
        return login;
    }

    /** Keyboard login as admin/12345 onto page menuTag (kb_menu_tag, as an earlier admin login left it). */
    public static Activity loginKeyboard(int menuTag) {
        LoginActivity login = startLogin(5);
        PrefsUtils.putInt("last_user_id", 1);
        PrefsUtils.putInt("kb_menu_tag", menuTag);
        ((TextView) login.findViewById(R.id.kb_pwd)).setText("12345");
        click(login.findViewById(R.id.kb_login_btn));
        return open(next());
    }

    /**
     * Server login of a type (1 iSMC, 2 KPS, 3 Matrix, 4 HC) as admin, the address given in
     * IpDisposeDialog; AppFlow.open(AppFlow.next()) then opens the screen the app starts.
     */
    public static LoginActivity serverLogin(int tag) {
        LoginActivity login = startLogin(tag);
        click(login.findViewById(R.id.ip_dispose_btn));
        Dialog address = ShadowDialog.getLatestDialog();
        ((TextView) address.findViewById(R.id.server_ip_edit)).setText("192.0.2.10");
        ((TextView) address.findViewById(R.id.server_port_edit)).setText("8000");
        click(address.findViewById(R.id.dlg_ok));
        ((TextView) login.findViewById(R.id.ivms_pwd)).setText("Server#2024");
        click(login.findViewById(R.id.server_login_btn));
        return login;
    }

    /** A tap, half a second after the last one (AppUtil.isRapidClick drops quicker ones); what was started before it is dropped. */
    public static void click(View view) {
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Runs the main looper, while background tasks finish, until done holds. */
    public static void waitUntil(BooleanSupplier done) {
        keepTestJvm();
        // Up to 20 s of real time: background tasks are slow while the machine is loaded.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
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

    /**
     * The app's CrashHandler ends the process on any uncaught exception: a stray thread of an
     * earlier test would end the whole test JVM. Once the app has started, tests report it instead.
     */
    public static void keepTestJvm() {
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof com.hikvision.keyboards.app.CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Runs the steps, then waits until the app asks to end (AppState.exitApp, caught by EXIT_GUARD). */
    public static void untilExit(Runnable steps) {
        exited = false;
        try {
            steps.run();
            waitUntil(() -> exited);
        } catch (SecurityException e) {
            // The app exited on the main thread.
        }
        if (!exited) {
            throw new AssertionError("the app didn't exit");
        }
    }

    private static volatile boolean exited;

    /**
     * The app's own exits (AppState.exitApp, also from its CrashHandler and its timers) would end
     * the test JVM, whenever they come: they are refused and noted; the test runner's exit passes.
     */
    private static final SecurityManager EXIT_GUARD = new SecurityManager() {
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getClassName().equals(AppState.class.getName())) {
                    exited = true;
                    throw new SecurityException("exit " + status);
                }
            }
        }
    };

    /** The next Intent the app started. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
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

    /**
     * Robolectric keeps static state from test to test: before each test's application starts, the
     * app's singletons and the stand-ins' state are dropped (META-INF/services registers this).
     */
    @Override
    public void onSetupApplicationState() {
        if (System.getSecurityManager() != EXIT_GUARD) {
            System.setSecurityManager(EXIT_GUARD);
        }
        // The tasks an earlier test left in the app's shared pool would hand their results to this
        // test's main looper and its fresh state: they end first and what they posted is dropped.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        for (long end = System.currentTimeMillis() + 15000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowPausedLooper.resetLoopers();
        Thread.setDefaultUncaughtExceptionHandler(null);
        clear(AppState.class, "instance");
        clear(EventDispatcher.class, "instance");
        clear(PrefsUtils.class, "editor", "prefs");
        try {
            Field click = AppUtil.class.getDeclaredField("lastClickTime");
            click.setAccessible(true);
            click.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        try (InputStream in = AppFlow.class.getResourceAsStream("/robolectric.properties")) {
            Properties config = new Properties();
            config.load(in);
            for (String shadow : config.getProperty("shadows").split(",")) {
                for (Method method : Class.forName(shadow.trim()).getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Resetter.class)) {
                        method.invoke(null);
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> cls, String... fields) {
        try {
            for (String name : fields) {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
