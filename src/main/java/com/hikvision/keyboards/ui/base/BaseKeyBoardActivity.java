/*
 * Base activity for the six-entry keyboard screen: it places a subclass view in a drawer layout,
 * fills a side menu, and handles logout, voice keywords and a change-password notice. The integer
 * under kb_menu_tag holds the current entry's menu position. switchMenu stores it; the highlight,
 * keyword handling, back-home guard and item clicks read it. While position 3 (remote control) is
 * current and AppState reports pending commands, logging out or leaving through the menu is
 * refused with a warning. Each switch or logout starts a new activity and finishes this one.
 */
package com.hikvision.keyboards.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.asr.AsrManager;
import app.asr.KeywordListener;
import app.model.list.ListItem;
import app.model.UserRecord;
import app.adapter.SettingsIndexAdapter;
import app.ui.dialog.LogoutDialog;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.device.DeviceActivity;
import com.hikvision.keyboards.ui.live.LiveActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.playback.PlaybackActivity;
import com.hikvision.keyboards.ui.remote.RemoteCtrlActivity;
import com.hikvision.keyboards.ui.user.UserActivity;
import com.hikvision.keyboards.ui.videowall.operate.VideoWallOprActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;

public abstract class BaseKeyBoardActivity extends BaseUsbActivity implements KeywordListener{
    private TextView backHomeButton;

    protected DrawerLayout drawerLayout;
    private ListView menuList;
    private ArrayList<ListItem> menuItems;
    private SettingsIndexAdapter menuAdapter;

    protected FrameLayout contentFrame;
    /**
     * Time in ms of the last keyword callback, accepted or dropped. It starts at 0, so the first
     * callback passes the 1000 ms check.
     */
    private long lastRecognizeTime;

    private LogoutDialog logoutDialog;

    public void setDrawerLocked(boolean locked) {
        // Locked-closed keeps the drawer shut and blocks swiping; unlocked restores it.
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Receives drawer open and close events from the listener in initListeners, which calls it
     * without a null check.
     */
    private DrawerStateListener drawerStateListener;

    protected abstract View createContentView();

    public interface DrawerStateListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    public void setDrawerStateListener(DrawerStateListener drawerStateListener) {
        this.drawerStateListener = drawerStateListener;
    }
    /**
     * 需要时提示修改密码
     */
    private void showChangePwdNotice() {
        // The flag key includes the user name, so the notice is tracked per user.
        if (PrefsUtils.getBoolean("need_change_pwd_notice_"
                + AppState.getInstance().getUserName())) {
            ToastUtils.showWarn(getString(R.string.notice_change_password));
        }
    }

    /**
     * Unlike the ISMC logout, no platform is unbound; the background step only writes an operation
     * log.
     */
    private void doLogout() {
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void onStart() {
                super.onStart();
                LoadingManager.showWithTimeout(activity);
            }

            @Override
            public void runInBackground() {
                // Looks up the user whose id was stored under last_user_id. If no record matches,
                // no log is written, but logout still proceeds.
                int userId= PrefsUtils.getInt("last_user_id");
                UserRecord model=AppState.getInstance().findUserById(userId);
                if (model!=null){
                    AppState.getInstance().getBusiness().writeLog(3,81,model.getName(),
                            OperationDescriber.describeOperation(5,""));
                }
            }

            @Override
            public void onFinished() {
                // Only the dialog path reaches doLogout, so the dialog is normally present here.
                if(logoutDialog!=null){
                    logoutDialog.dismissDialog();
                }
                LoadingManager.dismiss();
                Intent intent = new Intent(BaseKeyBoardActivity.this, LoginActivity.class);
                // The same value, 5, is written to login_history_tag and passed as the intent_tag
                // extra.
                PrefsUtils.putInt("login_history_tag",5);
                intent.putExtra("intent_tag",5);
                startActivity(intent);

                finish();
            }


        });
    }

    private void showLogoutDialog() {
        // Created once and reused; confirming in the dialog runs doLogout.
        if(logoutDialog==null){
            logoutDialog = new LogoutDialog(this);

            logoutDialog.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onLogout() {
                    doLogout();
                }
            });
        }
        logoutDialog.showDialogWindow();
    }

    /**
     * Each row is {title string, icon drawable}. The row index is the menu position used by
     * switchMenu and stored in kb_menu_tag: 0 live, 1 playback, 2 video wall, 3 remote control, 4
     * devices, 5 users.
     */
    private int[][]menuIcons = new int[][]{
            {R.string.key_board_live_preview, R.drawable.keyboard_menu_live_selector},
            {R.string.key_board_local_playback, R.drawable.keyboard_menu_playback_selector},
            {R.string.key_board_video_wall, R.drawable.keyboard_menu_videowall_selector},
            {R.string.key_board_remote_ctrl_opera, R.drawable.keyboard_menu_remote_selector},
            {R.string.key_board_device_manage, R.drawable.keyboard_menu_device_selector},
            {R.string.key_board_user_manage, R.drawable.keyboard_menu_user_selector}
    };

    /**
     * Highlights only selectItem. An out-of-range value leaves every item unselected.
     */
    private void refreshMenuSelection(int selectItem) {
        for(int j = 0 ;j<menuItems.size();j++){
            ListItem item = menuItems.get(j);
            if(j != selectItem){
                item.setSelected(false);
            }else{
                item.setSelected(true);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void switchMenu(int position) {
        // Closes any loading overlay first so it does not outlive this activity.
        if(LoadingManager.isShowing()){
            LoadingManager.dismiss();
        }

        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(BaseKeyBoardActivity.this, LiveActivity.class);
                break;
            case 1:
                intent = new Intent(BaseKeyBoardActivity.this, PlaybackActivity.class);
                break;
            case 2:
                intent = new Intent(BaseKeyBoardActivity.this, VideoWallOprActivity.class);
                break;
            case 3:
                intent = new Intent(BaseKeyBoardActivity.this, RemoteCtrlActivity.class);
                break;
            case 4:
                intent = new Intent(BaseKeyBoardActivity.this, DeviceActivity.class);
                break;
            case 5:
                intent = new Intent(BaseKeyBoardActivity.this, UserActivity.class);
                break;
            default:
                intent = new Intent(BaseKeyBoardActivity.this, LiveActivity.class);
                break;
        }
        // The raw position is stored even in the default case. For example, switchMenu(7) opens
        // LiveActivity but stores 7, so no menu item is highlighted afterwards.
        PrefsUtils.putInt("kb_menu_tag", position);
        startActivity(intent);
        finish();
        // Applied after startActivity and finish so the slide animation covers this transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onKeywords(final String result) {
        CallerLog.logInfoLocated("onRecognizingResult result --> " + result);
        long mCurClickTime = System.currentTimeMillis();

        // Sliding debounce: a dropped result also resets the timestamp, so results 800 ms apart
        // keep being dropped until a gap of at least 1000 ms occurs.
        if (mCurClickTime - lastRecognizeTime < 1000) {
            lastRecognizeTime = mCurClickTime;
            return;
        }
        // Keywords are ignored while the loading overlay is up, and the timestamp is still
        // updated.
        if(LoadingManager.isShowing()){
            CallerLog.logInfoSimple("LoadingView isShow");
            lastRecognizeTime = mCurClickTime;
            return;
        }

        // The first keyword targets entry 2 and the second entry 0. Nothing switches if that entry
        // is already current; other strings only update the timestamp.
        if(result.equals("dianshiqiang")){
            if(PrefsUtils.getInt("kb_menu_tag")==2){
                lastRecognizeTime = mCurClickTime;
                return;
            }
            switchMenu(2);
        }else if(result.equals("bendiyulan")){
            if(PrefsUtils.getInt("kb_menu_tag")==0){
                lastRecognizeTime = mCurClickTime;
                return;
            }
            switchMenu(0);
        }
        lastRecognizeTime = mCurClickTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the layout and views first, so the notice appears on a fully
        // set-up screen.
        super.onCreate(savedInstanceState);
        // The notice is shown only when this screen was opened with mode set to LoginActivity. The
        // constant-first equals also handles a missing extra.
        if("LoginActivity".equals(getIntent().getStringExtra("mode"))){
            showChangePwdNotice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching on pause stops keyword results from switching screens while this activity is
        // not in the foreground.
        AsrManager.getInstance().setKeywordListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AsrManager.getInstance().setKeywordListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_key_board;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Runs during BaseUsbActivity.onCreate, so createContentView is called before any subclass
        // code that follows its own super.onCreate.
        contentFrame = findViewById(R.id.content_frame_view);

        View contentView = createContentView();
        contentFrame.addView(contentView);
        // back
        backHomeButton = findViewById(R.id.back_home_btn);
        drawerLayout = findViewById(R.id.drawer_view);
        menuList = findViewById(R.id.keyboard_menu_list);

        // 添加菜单列表项
        menuItems = new ArrayList<>();
        for(int i = 0;i<menuIcons.length;i++){
            // ListItem takes the drawable first, so the row's two columns are swapped here.
            ListItem item = new ListItem(menuIcons[i][1],menuIcons[i][0]);
            menuItems.add(item);
        }

        menuAdapter = new SettingsIndexAdapter(this, menuItems);
        menuList.setAdapter(menuAdapter);
        // Scrim color 0 is fully transparent, so the content behind the open drawer is not dimmed.
        drawerLayout.setScrimColor(0);
    }

    @Override
    protected void initListeners() {
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that AppUtil counts as too quick after a previous click.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // While on remote control (position 3) with AppState's pending commands non-zero,
                // logout is refused with a warning.
                if((3 == PrefsUtils.getInt("kb_menu_tag"))&&AppState.getInstance().getPendingCommands()!=0){
                    ToastUtils.showWarnResource(R.string.remote_ctrl_busy);
                    return;
                }
                // Unlike the ISMC screen, back-home asks for confirmation before logging out.
                showLogoutDialog();
            }
        });

        // setDrawerListener replaces any listener already set instead of adding one.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //菜单状态
                int menuTag = PrefsUtils.getInt("kb_menu_tag");
                // only change line background
                refreshMenuSelection(menuTag);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening and closing are forwarded to the listener set by setDrawerStateListener.
                drawerStateListener.onMenuOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerStateListener.onMenuClosed();
            }
        });

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //菜单状态
                int menuTag = PrefsUtils.getInt("kb_menu_tag");
                Log.i("[APP]BaseKBActivity", "position --> " + position);

                // Leaving remote control is blocked while pending commands are non-zero. This
                // applies even to a tap on the same entry.
                if (menuTag == 3 && AppState.getInstance().getPendingCommands()!= 0) {
                    ToastUtils.showWarnResource(R.string.remote_ctrl_busy);
                    return;
                }
                // A tap on the current entry only closes the drawer.
                if (position == menuTag) {
                    drawerLayout.closeDrawers();
                    return;
                }
                for (int j = 0; j < menuItems.size(); j++) {
                    ListItem item = menuItems.get(j);

                    if (j != position) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                    }
                }
                // Remote control needs a connected device. Without one, the highlight set by the
                // loop above is reverted to the stored entry, and refreshMenuSelection notifies
                // the adapter.
                if (3 == position && !AppState.getInstance().isConnected()) {
                    ToastUtils.showWarnResource(R.string.remote_ctrl_no_dvr);
                    drawerLayout.closeDrawers();
                    refreshMenuSelection(menuTag);
                    return;
                }
                menuAdapter.notifyDataSetChanged();
                switchMenu(position);
            }
        });
    }
}
