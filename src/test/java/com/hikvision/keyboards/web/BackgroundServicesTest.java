/*
 * Checks the work the application does outside any screen: web configuration callbacks, SADP
 * password and network callbacks, broadcasts for device exceptions, joystick and restore, the
 * buzzer, voice keywords and audio talk. Tests reach the app through the callbacks
 * ShadowJNIBusiness captured or through broadcasts to the application. They read results back from
 * the same callbacks, PrefsUtils, the ShadowJNIBusiness settings and logs, or system's gpio
 * values. The @Before wait ensures that receivers exist before any broadcast is sent, and
 * startedService builds a service only after the application has asked to start it.
 */
package com.hikvision.keyboards.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIPathObj;
import android.hikvision.padsdk.JNIWebCallBack;
import android.hikvision.padsdk.JNIWebDevInfo;
import android.hikvision.padsdk.JNIWebInputChan;
import android.hikvision.padsdk.JNIWebLoopInfo;
import android.hikvision.padsdk.JNIWebNetCfg;
import android.hikvision.padsdk.JNIWebUserInfo;
import android.net.EthernetManager;
import android.net.IpConfiguration;

import app.asr.AsrManager;
import app.util.PrefsUtils;

import com.dradavel.hardlibrary.system;
import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.AudioTalkManager;
import com.hikvision.keyboards.app.BuzzerAlarm;
import com.hikvision.keyboards.sadp.SADPService;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.videowall.operate.VideoWallOprActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shadows.ShadowJNIBusiness;
import shadows.ShadowJNISpeechRecognize;

/** The jobs CustomApplication starts beside the screens: web, SADP, device notices, voice. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The start has registered its receivers (RestoreReceiverManager's on a thread of its own). */
    @Before
    public void started() {
        // The joystick action's receiver is polled as the sign that receiver registration has run,
        // because broadcasts sent earlier would be missed.
        AppFlow.waitUntil(() -> shadowOf(app).hasReceiverForIntent(new Intent("com.hikvision.joystick.enable")));
    }

    /** Builds the service CustomApplication started, as Android would. */
    private <T extends Service> T startedService(Class<T> cls) {
        // A one-slot array so the lambda can keep the matching intent across polls.
        Intent[] found = new Intent[1];
        AppFlow.waitUntil(() -> {
            Intent i;
            // Each poll drains the started-service queue; intents for other services are consumed
            // and dropped, and the last match is kept.
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // The service is built with the application's own intent, then goes through onCreate and
        // onStartCommand with flags 0 and start id 1, as a real start would.
        return Robolectric.buildService(cls, found[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void webCallbacksChangeUsersDevicesLoopsNetworkAndActivation() {
        startedService(WebService.class);
        AppFlow.waitUntil(() -> ShadowJNIBusiness.getWebCallBack() != null);
        JNIWebCallBack web = ShadowJNIBusiness.getWebCallBack();

        // Code 3 adds a user and 0 means it was accepted.
        assertEquals(0, web.webUserCfg(3, 0, new JNIWebUserInfo[]{new JNIWebUserInfo(0, "guard", "Guard#2024", 0, 0, new int[0], null)}));
        JNIWebUserInfo[] users = {new JNIWebUserInfo(), new JNIWebUserInfo()};
        users[1].devIdx = new int[4];
        // Code 0 reads users into the given array and returns the count, 2, with the added user in
        // the second slot.
        assertEquals(2, web.webUserCfg(0, 0, users));
        assertEquals("guard", users[1].userName);

        JNIWebDevInfo dvr = new JNIWebDevInfo(0, "Gate", 0, "", "192.0.2.20", 8000, "admin", "Dvr#2024", 0, "", 0);
        assertEquals(0, web.webDevCfg(3, 0, new JNIWebDevInfo[]{dvr}));
        JNIWebDevInfo[] devices = {new JNIWebDevInfo()};
        // The read returns one device, the one just added, with the address it was given.
        assertEquals(1, web.webDevCfg(0, 1, devices));
        assertEquals("192.0.2.20", devices[0].ip);

        JNIWebInputChan[] chans = new JNIWebInputChan[16];
        for (int i = 0; i < chans.length; i++) {
            chans[i] = new JNIWebInputChan();
        }
        // Sixteen empty slots are offered, and the read fills and counts the 4 channels it has.
        assertEquals(4, web.webInputChanCfg(0, 1, chans));
        // The loop refers to a channel by the index the read returned, not by an assumed value.
        JNIWebLoopInfo loop = new JNIWebLoopInfo(0, "Lobby", 10, 1, new int[]{chans[0].idx});
        assertEquals(0, web.webLoopCfg(3, 1, new JNIWebLoopInfo[]{loop}));
        JNIWebLoopInfo[] loops = {new JNIWebLoopInfo(0, null, 0, 1, new int[1])};
        assertEquals(1, web.webLoopCfg(0, 1, loops));
        // Reusing the id from the read makes code 1 change that loop instead of adding another, so
        // the next read still finds one loop, now renamed.
        loop.loopId = loops[0].loopId;
        loop.loopName = "Hall";
        assertEquals(0, web.webLoopCfg(1, 1, new JNIWebLoopInfo[]{loop}));
        assertEquals(1, web.webLoopCfg(0, 1, loops));
        assertEquals("Hall", loops[0].loopName);

        JNIPathObj excel = new JNIPathObj("");
        assertEquals(0, web.webFileOperate(2, 5, excel));
        assertEquals(0, web.webFileOperate(2, 4, excel));
        // After both file operations the channel read still gives 4.
        assertEquals(4, web.webInputChanCfg(0, 1, chans));

        assertEquals(0, web.webNetCfg(1, new JNIWebNetCfg(false, "192.0.2.30", "255.255.255.0", "192.0.2.1", "", 0)));
        JNIWebNetCfg net = new JNIWebNetCfg();
        // Reading back with code 0 returns the keyboard address that was just set with code 1.
        assertEquals(0, web.webNetCfg(0, net));
        assertEquals("192.0.2.30", net.kbIp);

        assertEquals(0, web.webSimpleOperate(0, 0));
        assertEquals(0, web.webSimpleOperate(1, 0));
        // After the two simple operations, the first-start flag is set and the active setting is
        // 1.
        assertTrue(PrefsUtils.getBoolean("first_tag"));
        assertEquals(1, ShadowJNIBusiness.getSetting("active"));
    }

    @Test
    public void aWebUserSentWithoutADeviceListIsRefusedAndTheNextOneIsAdded() {
        startedService(WebService.class);
        AppFlow.waitUntil(() -> ShadowJNIBusiness.getWebCallBack() != null);
        JNIWebCallBack web = ShadowJNIBusiness.getWebCallBack();
        // A user sent with a null device list is refused with -1.
        assertEquals(-1, web.webUserCfg(3, 0, new JNIWebUserInfo[]{new JNIWebUserInfo(0, "guard", "Guard#2024", 0, 0, null, null)}));
        // The same name is accepted right after the refusal when an empty device list is sent.
        assertEquals(0, web.webUserCfg(3, 0, new JNIWebUserInfo[]{new JNIWebUserInfo(0, "guard", "Guard#2024", 0, 0, new int[0], null)}));
    }

    @Test
    public void sadpPasswordActivatesAndSadpNetworkIsApplied() {
        AppFlow.passHardwareCheck();
        startedService(SADPService.class);
        AppFlow.waitUntil(() -> ShadowJNIBusiness.getSadpPwdCallBack() != null);

        // The password comes in as bytes ending in a NUL, the way a C string would.
        ShadowJNIBusiness.getSadpPwdCallBack().fPwdCallBack("Sadp#2024\0".getBytes());
        assertTrue(PrefsUtils.getBoolean("first_tag"));
        // The app must hand the hash of user 1's new password down as the pwd setting.
        assertEquals(AppState.getInstance().getStorage().getUser(1).getPasswordHash(), ShadowJNIBusiness.getSetting("pwd"));

        byte[] ip = "192.0.2.40".getBytes();
        assertEquals(0, ShadowJNIBusiness.getSadpNetCallBack().fNetCallBack(0, ip, "255.255.255.0".getBytes(), "192.0.2.1".getBytes()));
        EthernetManager eth = (EthernetManager) app.getSystemService("ethernet");
        // Applying the network is awaited until eth0 switches to a static assignment, and then its
        // address is compared.
        AppFlow.waitUntil(() -> eth.getConfiguration("eth0").getIpAssignment() == IpConfiguration.IpAssignment.STATIC);
        assertEquals("192.0.2.40", eth.getConfiguration("eth0").getStaticIpConfiguration().ipAddress.getAddress().getHostAddress());
    }

    @Test
    public void exceptionBroadcastSoundsTheBuzzerAndLogsJoystickBroadcastSwitchesPtzAndRestoreBroadcastResets() throws Exception {
        AppFlow.passHardwareCheck();
        Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent("com.android.netkeyboard.action.Exception").putExtra("EXCEPTION", 1));
        // Exception 1 must turn that gpio line on, and it also writes a log entry in the form
        // checked next.
        AppFlow.waitUntil(() -> system.sysGetGpio(7, 5, 0) == 1);
        assertTrue(ShadowJNIBusiness.getLogs().contains("2 39  "));
        app.sendBroadcast(new Intent("com.android.netkeyboard.action.Exception").putExtra("EXCEPTION", 3));
        // The 2.5 s sleep gives exception 3 time to turn the line back off.
        Thread.sleep(2500);
        assertEquals(0, system.sysGetGpio(7, 5, 0));

        app.sendBroadcast(new Intent("com.hikvision.joystick.enable").putExtra("enable", false));
        // Disabling the joystick must set the PTZ module setting to 0.
        AppFlow.waitUntil(() -> Integer.valueOf(0).equals(ShadowJNIBusiness.getSetting("ptzModule")));

        // The restore broadcast clears the settings, logs it and ends the app; only a sender with
        // the restore permission is heard.
        PrefsUtils.putInt("kb_menu_tag", 3);
        app.sendBroadcast(new Intent("com.hikvision.ds1600k.restore"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without the restore permission the broadcast is not heard, so the preset tag of 3
        // survives.
        assertEquals(3, PrefsUtils.getIntOrMinusOne("kb_menu_tag"));
        shadowOf(app).grantPermissions("com.hikvision.keyboards.permission.RESTORE");
        // The restore ends the app, so untilExit returns once that exit has happened.
        AppFlow.untilExit(() -> app.sendBroadcast(new Intent("com.hikvision.ds1600k.restore")));
        assertEquals(-1, PrefsUtils.getIntOrMinusOne("kb_menu_tag"));
        // The restore's log entry is the last one written.
        assertTrue(ShadowJNIBusiness.getLogs().get(ShadowJNIBusiness.getLogs().size() - 1).startsWith("3 12290 admin"));
    }

    @Test
    public void aSecondAlarmStartedRightAfterTheFirstSoundsTheBuzzer() {
        BuzzerAlarm.getInstance().startAlarm();
        // The second start comes right after the first, and the buzzer must still end up on.
        BuzzerAlarm.getInstance().startAlarm();
        AppFlow.waitUntil(() -> system.sysGetGpio(7, 5, 0) == 1);
        // The alarm is stopped so it does not keep running after the test.
        BuzzerAlarm.getInstance().stopAlarm();
    }

    @Test
    public void voiceKeywordSwitchesTheKeyboardPageAndTalkStartsAndStops() {
        AppFlow.loginKeyboard(0);
        AsrManager.getInstance().startRecord();
        ShadowJNISpeechRecognize.say("dianshiqiang");
        // The keyword must start the wall operation screen, read here from the next started
        // intent.
        Intent next = AppFlow.next();
        AsrManager.getInstance().stopRecord();
        assertEquals(VideoWallOprActivity.class.getName(), next.getComponent().getClassName());

        assertEquals(0, AudioTalkManager.getInstance().startTalk(new JNIDevObj("192.0.2.20", 8000, "admin", "Dvr#2024", 0, "")));
        assertTrue(AudioTalkManager.getInstance().isTalking());
        assertEquals(0, AudioTalkManager.getInstance().stopTalk());
    }

    /** A second start ends the talk, and the next start talks again. */
    @Test
    public void talkStartedTwiceEndsAndCanStartAgain() {
        JNIDevObj dvr = new JNIDevObj("192.0.2.20", 8000, "admin", "Dvr#2024", 0, "");
        assertEquals(0, AudioTalkManager.getInstance().startTalk(dvr));
        // A second start while talking returns -1 and ends the talk.
        assertEquals(-1, AudioTalkManager.getInstance().startTalk(dvr));
        // After that end, a new start succeeds again with 0.
        assertEquals(0, AudioTalkManager.getInstance().startTalk(dvr));
        assertEquals(0, AudioTalkManager.getInstance().stopTalk());
    }
}
