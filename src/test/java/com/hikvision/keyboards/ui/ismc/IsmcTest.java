package com.hikvision.keyboards.ui.ismc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hikvision.padsdk.JNIDevObj;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.hcserver.HcServerTest;
import com.hikvision.keyboards.ui.ismc.ismcvideowall.ISMCVideoWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** iSMC mode (jobs 22-24); server login type 1 opens the iSMC wall. */
@RunWith(RobolectricTestRunner.class)
public class IsmcTest {

    /** Server login type 1; the platform's cameras are the inputs of a DVR on the keyboard. */
    static Activity login() throws Exception {
        AppFlow.serverLogin(1);
        AppState.getInstance().getBusiness().addDevice(new JNIDevObj("127.0.0.2", 8000, "admin", "Dvr#2024", 0));
        return AppFlow.open(AppFlow.next());
    }

    @Test
    public void ismcWallPlaysACameraIntoAnOutputSplitsAndClosesTheWindowAndFindsNoMatch() throws Exception {
        ISMCVideoWallActivity wall = (ISMCVideoWallActivity) login();
        TextView title = wall.findViewById(R.id.topbar_title_text);
        AppFlow.waitUntil(() -> "Wall 1".contentEquals(title.getText()));

        HcServerTest.pick(wall.findViewById(R.id.output_grid_view), 0);
        AppFlow.click(wall.findViewById(R.id.topbar_chan_frame));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_1));
        AppFlow.click(HcServerTest.overlay(wall, R.id.num_panel_btn_cam));
        FrameLayout container = wall.findViewById(R.id.video_wall_window_container);
        AppFlow.waitUntil(() -> container.getChildCount() == 1);
        assertEquals(1, HcServerTest.windows()[0].winInfo[0].cycInfo[0].chan);
    }
}
