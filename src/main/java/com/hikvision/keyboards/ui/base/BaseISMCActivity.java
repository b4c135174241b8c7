/*
 * Base activity for the two-entry ISMC screen: it places a subclass view inside a drawer layout,
 * fills a side menu with video wall and live preview, and handles logout and voice keywords. The
 * integer stored under ismc_menu_tag records the current entry (0 video wall, 1 live). switchMenu
 * writes it; the menu highlight, keyword handling and item clicks read it. Every switch or logout
 * starts a new activity and finishes this one. The keyword listener is attached only between
 * onResume and onPause.
 */
package com.hikvision.keyboards.ui.base;

import android.content.Intent;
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
import app.model.ServerInfo;
import app.model.list.ListItem;
import app.adapter.SettingsIndexAdapter;
import app.ui.dialog.LogoutDialog;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.ismc.ismclive.ISMCLiveActivity;
import com.hikvision.keyboards.ui.ismc.ismcvideowall.ISMCVideoWallActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;

/**
 * ISMC界面Activity的基类
 */

public abstract class BaseISMCActivity extends BaseUsbActivity implements KeywordListener{
    private TextView backHomeButton;
    private TextView logoutButton;

    protected DrawerLayout drawerLayout;
    private ListView menuList;

    private ArrayList<ListItem> menuItems;
    private SettingsIndexAdapter menuAdapter;

    protected FrameLayout contentFrame;

    /**
     * Time in ms of the last keyword callback, whether accepted or dropped. It starts at 0, so the
     * first callback always passes the 1000 ms check.
     */
    private long lastRecognizeTime;

    public void setDrawerLocked(boolean locked) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks the swipe gesture; unlocking
        // restores normal swiping.
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    private LogoutDialog logoutDialog;

    /**
     * Receives drawer open and close events. The drawer listener in initListeners calls it without
     * a null check.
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
     * refreshPwd is true only when logout is confirmed in the dialog, and false for the back-home
     * button.
     */
    private void doLogout(final boolean refreshPwd) {
        AsyncRunner task = null;
        task.execute(new TaskCallback() {
            int result;

            @Override
            public void onStart() {
                super.onStart();
                LoadingManager.showWithTimeout(activity);
            }

            @Override
            public void runInBackground() {
                try {
                    // Unbinds the type-1 platform and logs the returned code. Any exception is
                    // turned into an error code by ErrorHelper in the catch below.
                    result = AppState.getInstance().getBusiness().unbindPlatform(1);
                    Log.i("[APP]BaseISMCActivity", "logout result --> " + result);

                    // Only the dialog path clears the password of the type-1 server and stores it. A
                    // missing server sets result to -1.
                    if (refreshPwd) {
                        ServerInfo i = AppState.getInstance().getStorage().getServer(1);
                        if (i == null) {
                            result = -1;
                        } else {
                            i.setPassword("");
                            AppState.getInstance().getStorage().saveServer(i);
                        }
                    }
                }catch (Exception e){
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Runs whatever the result was: the menu record is reset to 0 (video wall), and
                // the activity always moves to login and finishes.
                PrefsUtils.putInt("ismc_menu_tag",0);

                // Only the dialog path opened the dialog, so only that path dismisses it.
                if(refreshPwd&&logoutDialog!=null){
                    logoutDialog.dismissDialog();
                }
                LoadingManager.dismiss();
                Intent intent = new Intent(BaseISMCActivity.this, LoginActivity.class);
                // The same value, 1, is written to login_history_tag and passed as the intent_tag
                // extra.
                PrefsUtils.putInt("login_history_tag",1);
                intent.putExtra("intent_tag",1);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showLogoutDialog() {
        // The dialog is created once and reused; its confirm callback always logs out with a
        // password reset.
        if(logoutDialog==null){
            logoutDialog = new LogoutDialog(this);
            logoutDialog.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onLogout() {
                    doLogout(true);
                }
            });
        }
        logoutDialog.showDialogWindow();
    }

    /**
     * Each row is {title string, icon drawable}. The row index equals the menu position and the
     * value stored in ismc_menu_tag.
     */
    private int[][] menuIcons = new int[][]{
            {R.string.key_board_video_wall, R.drawable.keyboard_menu_videowall_selector},
            {R.string.key_board_live_preview, R.drawable.keyboard_menu_live_selector}
    };

    /**
     * Marks only selectItem as selected. An index outside 0 to size-1 leaves every item
     * unselected.
     */
    private void refreshMenuSelection(int selectItem) {
        for (int j = 0; j < menuItems.size(); j++) {
            ListItem item = menuItems.get(j);
            if (j != selectItem) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void switchMenu(int position) {
        Intent i;
        // Positions other than 0 and 1 fall back to the video wall and store 0, so the stored
        // record stays a valid menu index.
        if (position == 0) {
            i = new Intent(this, ISMCVideoWallActivity.class);
            PrefsUtils.putInt("ismc_menu_tag", 0);
        }else if (position == 1) {
            i = new Intent(this, ISMCLiveActivity.class);
            PrefsUtils.putInt("ismc_menu_tag", 1);
        } else {
            i = new Intent(this, ISMCVideoWallActivity.class);
            PrefsUtils.putInt("ismc_menu_tag",0);
        }

        startActivity(i);
        finish();
        // The slide animation is set after startActivity and finish so it applies to this
        // transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onKeywords(final String result) {
        CallerLog.logInfoDetailed("onRecognizingResult result --> " + result);
        long mCurClickTime = System.currentTimeMillis();
        int menuTag;
        // Debounce with a sliding window: a dropped result also moves the timestamp. For example,
        // results at 0, 800 and 1600 ms after an accepted one are all dropped, because each gap is
        // 800 ms.
        if (mCurClickTime - lastRecognizeTime < 1000) {
            lastRecognizeTime = mCurClickTime;
            return;
        }

        menuTag = PrefsUtils.getInt("ismc_menu_tag");

        // The first keyword targets entry 0 and the second entry 1. Nothing switches if that entry
        // is already current. Other strings only update the timestamp.
        if(result.equals("dianshiqiang")){

            if(menuTag == 0){
                lastRecognizeTime = mCurClickTime;
                return;
            }
            switchMenu(0);

        }else if(result.equals("bendiyulan")){

            if(menuTag == 1){
                lastRecognizeTime = mCurClickTime;
                return;
            }
            switchMenu(1);
        }
        lastRecognizeTime = mCurClickTime;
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_ismc;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Called from BaseUsbActivity.onCreate right after setContentView, so createContentView
        // runs before any code a subclass places after its own super.onCreate.
        contentFrame = findViewById(R.id.content_frame_view);

        View contentView = createContentView();
        contentFrame.addView(contentView);
        // back
        backHomeButton = findViewById(R.id.back_home_btn);

        logoutButton = findViewById(R.id.logout_btn);
        //侧边滚动栏
        drawerLayout = findViewById(R.id.drawer_view);
        //索引列表
        menuList = findViewById(R.id.ivms_menu_list);
        //初始化列表项
        menuItems = new ArrayList<>();
        for(int i = 0;i<menuIcons.length;i++){
            // ListItem takes the drawable first, so the row's two columns are swapped here.
            ListItem item = new ListItem(menuIcons[i][1],menuIcons[i][0]);
            menuItems.add(item);
        }

        //适配器
        menuAdapter = new SettingsIndexAdapter(this,menuItems);
        menuList.setAdapter(menuAdapter);
        // Scrim color 0 is fully transparent, so the content behind the open drawer is not dimmed.
        drawerLayout.setScrimColor(0);

    }

    @Override
    protected void initListeners() {
        // Back-home logs out directly, without the confirmation dialog, and keeps the saved server
        // password.
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back-home logs out directly, without the confirmation dialog, and keeps the
                // saved server password.
                doLogout(false);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //菜单状态
                int menuTag = PrefsUtils.getInt("ismc_menu_tag");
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //菜单状态
                int menuTag = PrefsUtils.getInt("ismc_menu_tag");
                Log.i("[APP]BaseISMCActivity", "onItemClick position --> " + position);

                // A tap on the current entry only closes the drawer. Any other entry is
                // highlighted and switched to, which finishes this activity.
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
                menuAdapter.notifyDataSetChanged();
                switchMenu(position);
            }
        });
    }
}
