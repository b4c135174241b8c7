/*
 * Shows the HikCentral video wall toolbar and coordinates three child popups: a wall list, scenes
 * and a fixed division picker. A fourth button opens a window. Each child is built once on first
 * use and kept. A button's selected state marks its child open, and dismiss closes all children
 * before the toolbar. Every child pick goes to the HikCentralPresenterApi, and list data arrives
 * later through updateWalls and updateScenes. Unlike the iSMC toolbar, the scene and division
 * buttons open their popups at once.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hikvision.padsdk.JNIWallResource;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.model.win.SceneInfo;
import app.util.AppUtil;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.kps.hikcentral.HikCentralPresenterApi;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.List;

public class WallToolbarPopup extends BasePopup implements android.view.View.OnClickListener {

    private LinearLayout videoWallButton;
    private LinearLayout sceneButton;
    private LinearLayout divideButton;
    private LinearLayout openWindowButton;

    /**
     * Created on first use by the show helpers below. Until then the dismiss helpers skip them.
     */
    private DividePopup dividePopup;
    private ToolbarScenePopup scenePopup;
    private WallListPopup wallPopup;

    private ToolbarDismissListener dismissListener;
    private HikCentralPresenterApi callback;

    public WallToolbarPopup(Activity activity, HikCentralPresenterApi callback, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        this.callback = callback;
        initView();
        bindClicks();
    }

    private void dismissDividePopup() {
        if (dividePopup != null) {
            dividePopup.dismiss();
            divideButton.setSelected(false);
        }
    }

    private void dismissScenePopup() {
        if (scenePopup != null) {
            scenePopup.dismiss();
            sceneButton.setSelected(false);
        }
    }

    private void dismissWallPopup() {
        if (wallPopup != null) {
            wallPopup.dismiss();
            videoWallButton.setSelected(false);
        }
    }

    private void prepareShow() {
    }

    private void initView() {
        View popupView = View.inflate(activity, R.layout.view_hik_central_toolbar, null);//实例化一个contentView

        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(248.0F), ScreenUtils.dpToPx(316.0F));
        // This window is focusable and closes on outside touches, unlike its non-focusable
        // children. The close runs the listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);// 设置PopupWindow可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Tells the owner first, then closes the children and deselects their buttons. A
                // dismiss listener must be set before the window can close.
                dismissListener.onDismiss();
                dismiss();
            }
        });

        videoWallButton = popupView.findViewById(R.id.toolbar_video_wall);
        sceneButton = popupView.findViewById(R.id.toolbar_scene);
        divideButton = popupView.findViewById(R.id.toolbar_divided);
        openWindowButton = popupView.findViewById(R.id.toolbar_open_window);
    }

    private void bindClicks() {
        videoWallButton.setOnClickListener(this);
        sceneButton.setOnClickListener(this);
        divideButton.setOnClickListener(this);
        openWindowButton.setOnClickListener(this);
    }

    /**
     * Built once. A picked count closes the toolbar, this popup included, before the presenter
     * divides the window.
     */
    private void showDividePopup() {
        if (dividePopup == null) {
            dividePopup = new DividePopup(activity, contentView);
            dividePopup.setListener(new DividePopup.DivideSelectListener() {
                @Override
                public void onDivideSelected(int divide) {
                    LoadingManager.showWithTimeout(activity);
                    dismiss();
                    callback.divideWindow(divide);
                }
            });
        }

        dividePopup.show();
        divideButton.setSelected(true);
    }

    private void showScenePopup() {
        if (scenePopup == null) {
            // Built with 102, where the iSMC toolbar passes 1.
            scenePopup = new ToolbarScenePopup(activity, contentView, 102);
            scenePopup.setListener(new ToolbarScenePopup.ToolbarSceneListener() {
                @Override
                public void onSceneSave(int sceneId) {
                    callback.saveWindowConfig(sceneId);
                }

                @Override
                public void onSceneLoad(int sceneId) {
                    callback.switchScene(sceneId);
                }

                @Override
                public void onSceneClose() {
                    // Closing a scene asks the presenter to reload the windows.
                    callback.loadWindows();
                }

                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
        }

        // confirm runs on every open, whether the popup was just built or reused.
        scenePopup.confirm();
        sceneButton.setSelected(true);
    }

    private void showWallPopup() {
        if (wallPopup == null) {
            // Constructing the wall list resets its crumb and asks the presenter for root data, so
            // that first load happens only on the first tap.
            wallPopup = new WallListPopup(activity, callback, contentView);
            wallPopup.setDismissListener(new WallListPopup.WallListDismissListener() {
                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
        }

        wallPopup.show();
        videoWallButton.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.toolbar_video_wall: {
                // A selected button means its popup is open, so a second tap only closes it.
                if (videoWallButton.isSelected()) {
                    dismissWallPopup();
                    return;
                }

                // Opening the wall list closes scenes, and the break then closes the division
                // picker as well.
                showWallPopup();
                dismissScenePopup();
                break;
            }
            case R.id.toolbar_scene: {
                if (sceneButton.isSelected()) {
                    dismissScenePopup();
                    return;
                }

                // Opening scenes closes the wall list, and the break then closes the division
                // picker.
                showScenePopup();
                dismissWallPopup();
                break;
            }
            case R.id.toolbar_divided: {
                // A second tap on an open picker breaks to the shared dismiss below.
                if (divideButton.isSelected()) {
                    break;
                }

                // Closes the others, then opens the picker. Returning skips the shared dismiss,
                // which would close the picker again.
                dismissWallPopup();
                dismissScenePopup();
                showDividePopup();
                return;
            }
            case R.id.toolbar_open_window: {
                // Goes straight to the presenter and leaves every popup as it is.
                callback.openWindow();
                return;
            }
            default:
                return;
        }

        // Reached only through a break: after the wall list or scenes open, or on a second divide
        // tap.
        dismissDividePopup();
    }

    @Override
    public void dismiss() {
        dismissWallPopup();
        dismissScenePopup();
        dismissDividePopup();
        super.dismiss();
    }

    public interface ToolbarDismissListener {
        void onDismiss();
    }

    public void updateWalls(List<JNIWallResource> list, boolean b) {
        // A list that arrives before the wall popup exists is dropped.
        if (wallPopup != null) {
            wallPopup.updateList(list);
        }
    }

    public void updateScenes(List<SceneInfo> sceneInfos) {
        // Needs the scene popup to exist, which happens once the scene button has been tapped.
        scenePopup.setScenes(sceneInfos);
    }

    public void setDismissListener(ToolbarDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void show() {
        prepareShow();
        // Placed 2 dp in from the end edge and 72 dp down. The children's 244 dp end offset puts
        // them beside this 248 dp wide toolbar.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(2.0F), ScreenUtils.dpToPx(72.0F));
    }
}
