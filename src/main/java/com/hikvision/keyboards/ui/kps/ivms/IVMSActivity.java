/*
 * Runs the video-wall control screen: a number panel, a filtered resource list with a breadcrumb,
 * a PTZ panel, popups for walls, scenes, split modes and logout, and voice keywords. Most user
 * actions show a timed loading overlay, then call the presenter, and results come back through the
 * IVMSView methods. onResume builds a fresh WallPanelPresenter, list adapter and breadcrumb, and
 * subscribes to the event dispatcher and the speech manager; onPause undoes this. The shared
 * fields selectedResource and fromCrumb are set before a list request so updateCameraList knows
 * how to change the breadcrumb.
 */
package com.hikvision.keyboards.ui.kps.ivms;

import android.content.Intent;
import android.hikvision.padsdk.JNIWallResource;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.asr.AsrManager;
import app.asr.KeywordListener;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.adapter.KpsResourceAdapter;
import app.ui.dialog.LogoutDialog;
import app.popup.IvmsDividedPopup;
import app.popup.IvmsScenePopup;
import app.popup.IvmsTvWallPopup;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.CrumbView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class IVMSActivity extends BaseUsbActivity implements IVMSView, View.OnClickListener, KeywordListener {

    private IVMSPresenter presenter;
    private TextView titleText;

    private ImageView sceneButton;
    private ImageView backHomeButton;
    private ImageView dividedButton;
    private ImageView outButton;

    private TextView tvWallIdText;
    private LinearLayout panelTitle;
    private RelativeLayout tabPanel;
    private RelativeLayout tabList;
    private TextView tabPanelLine;
    private TextView tabListLine;
    private NumberPanelView numberPanelView;
    private RelativeLayout panelCamLayout;
    private CrumbView camCrumb;
    private ListView camList;
    private PtzControlPanel panelController;
    private IvmsTvWallPopup tvWallPopup;
    private IvmsScenePopup scenePopup;
    private IvmsDividedPopup dividePopup;
    private LogoutDialog exitPopup;
    private KpsResourceAdapter tvWallAdapter;
    /**
     * True when the latest list navigation came from a breadcrumb click; updateCameraList then
     * truncates the breadcrumb instead of pushing onto it.
     */
    private boolean fromCrumb = false;
    /**
     * The resource whose children the next list response belongs to; null after onResume, which
     * makes the next list reset the breadcrumb to its root title.
     */
    private JNIWallResource selectedResource;
    private TextView monText;
    private TextView camText;
    private TextView camNameText;
    /**
     * True only between onResume and onPause; voice keywords are ignored while false.
     */
    private boolean isShowing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ivms;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.title_text);
        sceneButton = findViewById(R.id.title_scene);
        backHomeButton = findViewById(R.id.title_back_home);
        dividedButton = findViewById(R.id.title_divided);
        outButton = findViewById(R.id.title_out);
        tvWallIdText = findViewById(R.id.panel_tv_wall_id);
        panelTitle = findViewById(R.id.panel_title);
        tabPanel = findViewById(R.id.tab_panel);
        tabList = findViewById(R.id.tab_list);
        tabPanelLine = findViewById(R.id.tab_panel_bottom_line);
        tabListLine = findViewById(R.id.tab_list_bottom_line);
        numberPanelView = findViewById(R.id.number_panel_view);
        camCrumb = findViewById(R.id.panel_cam_crumb);
        camList = findViewById(R.id.panel_cam_list);
        //监控资源根据列表加载
        panelCamLayout = findViewById(R.id.panel_cam_layout);
        monText = findViewById(R.id.ivms_mon_text);
        camText = findViewById(R.id.ivms_cam_text);
        camNameText = findViewById(R.id.ivms_cam_name_text);
        //初始化
        tabPanelLine.setSelected(true);
        // The PTZ panel is created in code rather than found in the layout; it is released in
        // onPause and shown again in onResume.
        panelController = new PtzControlPanel(activity);
        panelController.setControlsEnabled(true);
    }

    @Override
    protected void initListeners() {
        titleText.setOnClickListener(this);
        sceneButton.setOnClickListener(this);
        backHomeButton.setOnClickListener(this);
        dividedButton.setOnClickListener(this);
        panelTitle.setOnClickListener(this);
        outButton.setOnClickListener(this);
        tabPanel.setOnClickListener(this);
        tabList.setOnClickListener(this);
        numberPanelView.setPanelClickListener(new NumberPanelView.PanelClickListener() {

            @Override
            public void onCamSelected(String key) {
                //解码
                LoadingManager.showWithTimeout(activity);
                presenter.selectCamera(key);
            }

            @Override
            public void onMatrixMult(String mult) {
                //矩阵
            }

            @Override
            public void onMonSelected(String key) {
                //窗口
                LoadingManager.showWithTimeout(activity);
                presenter.sendPanelInput(key);
            }

            @Override
            public void onNext() {
                //下一屏
                LoadingManager.showWithTimeout(activity);
                // The presenter takes 1 for the next window and 0 for the previous one, the same
                // codes the voice commands use.
                presenter.navigateWindow(1);
            }

            @Override
            public void onLast() {
                //上一屏
                LoadingManager.showWithTimeout(activity);
                presenter.navigateWindow(0);
            }

        });
        camList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // fromCrumb is cleared so the coming list response pushes this item onto the
                // breadcrumb.
                JNIWallResource obj = tvWallAdapter.getItem(position);
                fromCrumb = false;
                selectedResource = obj;
                LoadingManager.showWithTimeout(activity);

                // updateCameraList keeps only types 1, 2 and 4, so no other type reaches this
                // switch. Case 1 has no break and falls into case 2, so both open the item with
                // its own type.
                switch (obj.type) {
                    case 1:

                    case 2:
                        //解码和窗口是同一步操作
                        presenter.openCamera(obj.type, obj.code);
                        break;
                    case 4:
                        //点位
                        presenter.selectCamera(obj.code);
                        break;
                }

            }
        });

        camCrumb.setItemClickListener(new CrumbView.ItemClickListener() {

            @Override
            public void onCrumbClick(JNIWallResource item) {
                // With fromCrumb true, the next updateCameraList cuts the breadcrumb back to this
                // item rather than adding it again.
                fromCrumb = true;
                selectedResource = item;
                switch (item.type) {
                    // The root entry redraws the presenter's cached list directly, with no overlay
                    // and no remote call; because selectedResource is this item and fromCrumb is
                    // true, the breadcrumb is truncated to it.
                    case -1:
                        updateCameraList(presenter.getTvWallList());
                        break;

                    case 1:
                        LoadingManager.showWithTimeout(activity);
                        presenter.openCamera(1, item.code);
                        break;

                    case 2:
                        LoadingManager.showWithTimeout(activity);
                        presenter.openCamera(2, item.code);
                        break;

                    default:
                        break;
                }
            }
        });
        panelController.setListener(new PtzControlPanel.PtzCommandListener() {
            @Override
            public void onCommand(int action, int x, int y) {
                LoadingManager.showWithTimeout(activity);
                // The PTZ action code and coordinates go to moveWindow unchanged.
                presenter.moveWindow(action, x, y);
            }

        });

    }

    @Override
    public void showMonCamInfo(String monId, String camId, String camName) {
        // A null or empty value clears its label; for example monId "3" shows "MON 3".
        if (!TextUtils.isEmpty(monId)) {
            monText.setText(String.format("MON %s", monId));
        } else {
            monText.setText("");
        }

        if (!TextUtils.isEmpty(camId)) {
            camText.setText(String.format("CAM %s", camId));
        } else {
            camText.setText("");
        }

        if (!TextUtils.isEmpty(camName)) {
            camNameText.setText(camName);
        } else {
            camNameText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These steps mirror the subscriptions in onResume, so a paused screen handles neither
        // dispatcher messages nor voice keywords.
        panelController.release();
        EventDispatcher.getInstance().unsubscribe(2, messageObserver);
        AsrManager.getInstance().setKeywordListener(null);
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v("initData -->", "==============================================");
        // A new presenter is created on each resume. The open popups are dismissed and dropped
        // because they were built with the previous presenter and are recreated lazily.
        presenter = new WallPanelPresenter(this);
        if (tvWallPopup != null) {
            tvWallPopup.dismiss();
        }
        if (scenePopup != null) {
            scenePopup.dismiss();
        }
        tvWallPopup = null;
        scenePopup = null;
        selectedResource = null;
        // Labels, adapter and breadcrumb start empty before the resource list is requested again.
        showMonCamInfo("","","");
        tvWallAdapter = new KpsResourceAdapter(activity, R.layout.item_tv_wall_list);
        camList.setAdapter(tvWallAdapter);
        camCrumb.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        LoadingManager.showWithTimeout(activity);
        presenter.refreshWallStatus();
        panelController.showButton();

        // Topic 2 is paired with the unsubscribe in onPause.
        EventDispatcher.getInstance().subscribe(2, messageObserver);
        AsrManager.getInstance().setKeywordListener(this);
        isShowing = true;
    }

    @Override
    public void updateCameraList(List<JNIWallResource> resources) {
        //过滤
        List<JNIWallResource> rs = new ArrayList<JNIWallResource>();
        // resources is iterated directly, so it must not be null. Types other than 1, 2 and 4 are
        // dropped; for example, items of types [1, 3, 4] leave [1, 4].
        for (JNIWallResource res : resources) {
            if (res.type == 1
                    || res.type == 2
                    || res.type == 4) {
                rs.add(res);
            }
        }

        // No selection means a top-level list, so the breadcrumb is reset; otherwise it is
        // truncated after a crumb click or extended with the clicked item.
        if (selectedResource == null) {
            tvWallAdapter.setItems(rs);
            camCrumb.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        } else {
            if (fromCrumb) {
                camCrumb.truncateTo(selectedResource);
            } else {
                camCrumb.pushResource(selectedResource);
            }

            tvWallAdapter.setItems(rs);
        }
    }

    @Override
    public void updateSceneList(List<SceneInfo> list) {
        // A list that arrives before the scene popup exists, or a null list, is ignored.
        if (scenePopup != null && list != null) {
            scenePopup.setScenes(list);
        }
    }

    @Override
    public void setTvWallId(String tvWallId) {
        tvWallIdText.setText(tvWallId);
    }

    @Override
    public void setPanelEnabled(boolean enabled) {
        panelController.resetSelectedIcon(enabled);
    }

    @Override
    public void navigateToLogin() {
        // The logout dialog is closed first. Tag 2 is stored both in preferences and in the intent
        // extra, and finish() keeps this screen off the back stack.
        if (exitPopup != null) {
            exitPopup.dismissDialog();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        PrefsUtils.putInt("login_history_tag", 2);
        intent.putExtra("intent_tag", 2);
        startActivity(intent);
        finish();
    }

    public void showTvWallPop(View anchor) {
        // Created lazily once per resume. Later calls reuse this popup and the anchor from the first call.
        if (tvWallPopup == null) {
            tvWallPopup = new IvmsTvWallPopup(activity, presenter, anchor);
            tvWallPopup.setDismissListener(new IvmsTvWallPopup.WallPopupListener() {

                @Override
                public void onDismiss() {
                }

            });
        }

        tvWallPopup.show();
    }


    @Override
    public void updateTvWallList(List<JNIWallResource> resources) {
        // Wall lists that arrive before the wall popup has been opened are dropped.
        if (tvWallPopup != null && resources != null) {
            tvWallPopup.updateWallList(resources);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panel_title:
                showTvWallPop(v);
                break;

            case R.id.tab_list:
                switchTab(false);
                break;

            case R.id.tab_panel:
                switchTab(true);
                break;

            case R.id.title_scene:
                showScenePopup(v);
                break;

            case R.id.title_back_home:
                // Back-home passes false to exitSession, and the logout dialog passes true.
                LoadingManager.showWithTimeout(activity);
                presenter.exitSession(false);
                break;

            case R.id.title_divided:
                showDividePopup(v);
                break;

            case R.id.title_out:
                showExitPopup();
                break;
        }
    }

    private void showExitPopup() {
        // Unlike the scene and wall popups, this dialog is not reset in onResume. Its listener
        // reads the presenter field only when clicked, so it reaches the presenter created by the
        // latest resume.
        if (exitPopup == null) {
            exitPopup = new LogoutDialog(this);
            exitPopup.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onLogout() {
                    LoadingManager.showWithTimeout(activity);
                    presenter.exitSession(true);
                }
            });
        }
        exitPopup.showDialogWindow();
    }

    private void showDividePopup(View anchor) {
        // This popup is also kept across resumes. The divide button stays selected while it is
        // shown and is cleared by its onDismiss.
        if (dividePopup == null) {
            dividePopup = new IvmsDividedPopup(activity, anchor);
            dividePopup.setListener(new IvmsDividedPopup.DividedListener() {

                @Override
                public void onDividedSelected(int command) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.applyDivideMode(command);
                }

                @Override
                public void onDismiss() {
                    dividedButton.setSelected(false);
                }
            });
        }

        dividePopup.show();
        dividedButton.setSelected(true);
    }

    private void showScenePopup(View anchor) {
        // Scenes need a selected wall; with an empty wall id only a warning appears.
        if (TextUtils.isEmpty(presenter.getTvWallId())) {
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }

        if (scenePopup == null) {
            scenePopup = new IvmsScenePopup(activity, presenter, anchor);
            scenePopup.setDismissListener(new IvmsScenePopup.ScenePopupListener() {
                @Override
                public void onDismiss() {
                    sceneButton.setSelected(false);

                }
            });
        }

        scenePopup.show();
        sceneButton.setSelected(true);
    }

    /**
     * true shows the number panel and hides the list; false does the reverse. Either way an empty
     * cached list triggers a reload.
     */
    private void switchTab(boolean isPanelTabSelected) {
        tabPanelLine.setSelected(isPanelTabSelected);
        numberPanelView.setVisibility(isPanelTabSelected ? View.VISIBLE : View.GONE);
        tabListLine.setSelected(!isPanelTabSelected);
        panelCamLayout.setVisibility(isPanelTabSelected ? View.GONE : View.VISIBLE);

        if (ListUtils.isEmpty(presenter.getTvWallList())) {
            LoadingManager.showWithTimeout(activity);
            presenter.refreshWallStatus();
        }
    }


    /**
     * Time of the previous keyword callback, whether that callback was acted on or rejected.
     */
    private long lastRecognizeTime;

    @Override
    public void onKeywords(final String result) {
        CallerLog.logInfoLocated("onRecognizingResult result --> " + result);

        /** 防抖,在1秒内，只能连续触发一次 */
        long currentTime = System.currentTimeMillis();
        // The timestamp moves on every call, even rejected ones, so a steady stream keeps itself
        // blocked: with calls at 0, 600, 1200 and 2300 ms, only 0 and 2300 are acted on, because
        // each of the others falls within 1000 ms of the call before it.
        if (currentTime - lastRecognizeTime < 1000) {
            lastRecognizeTime = currentTime;
            return;
        }

        //过滤
        if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {
            lastRecognizeTime = currentTime;
            return;
        }

        // Commands are skipped while paused or while a loading overlay shows, so voice cannot
        // start a second request while one is pending.
        if (!isShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
        } else if (LoadingManager.isShowing()) {
            //loading
            CallerLog.logInfoSimple("LoadingView isShow");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results without "haoshangqiang" navigate or move a window; results with it
                    // select a camera by index.
                    if (!result.contains("haoshangqiang")) {
                        WindowSpec spec;

                        if (result.contains("xiayige")) {
                            //下一个窗口
                            LoadingManager.showWithTimeout(activity);
                            presenter.navigateWindow(1);
                        } else if (result.contains("shangyige")) {
                            //上一个窗口
                            LoadingManager.showWithTimeout(activity);
                            presenter.navigateWindow(0);
                        }
                        else {
                            //单个窗口的上下左右
                            spec = AppUtil.getDirectionParams(result);
                            presenter.sendCommand(spec);
                            AsyncRunner.execute(new TaskCallback() {
                                @Override
                                public void runInBackground() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    WindowSpec mspec = new WindowSpec();
                                    mspec.row = 0;
                                    mspec.rowSpan = spec.row;
                                    mspec.colSpan = 0;
                                    mspec.flags = 0;
                                    presenter.sendCommand(mspec);
                                }
                            });
                        }

                    } else {
                        LoadingManager.showWithTimeout(activity);
                        int shelfIndex = AppUtil.getShelfIndex(result);
                        // Only indexes 1 to 10 are accepted; for example, 12 is logged, the
                        // overlay is dismissed and nothing is sent, while 3 becomes
                        // selectCamera("3").
                        if (shelfIndex < 1 || shelfIndex > 10) {
                            CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + shelfIndex);
                            LoadingManager.dismiss();
                            return;
                        }
                        String inputPoint = "" + shelfIndex;
                        presenter.selectCamera(inputPoint);
                    }

                }
            });
        }

        //记录上次时间
        lastRecognizeTime = currentTime;

    }

    //==================================================================================================//

    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // arg is cast to Message without a check. Only message code 6 is handled, by resetting
            // the presenter behind an overlay; other codes are ignored.
            Message msg = (Message) arg;
            switch (msg.what) {
                case 6:
                    LoadingManager.showWithTimeout(activity);
                    presenter.resetState();
                    break;
            }
        }
    };
}
