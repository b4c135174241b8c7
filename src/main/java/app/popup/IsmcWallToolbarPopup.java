/*
 * Shows the iSMC video wall toolbar and coordinates three child popups that open beside it: the
 * wall server list, the scene list and the division choices. Each child is created on first use
 * and kept. Its toolbar button's selected state tracks whether it is open, and dismiss closes all
 * three before closing the toolbar. The wall button opens its child at once. The scene and divide
 * buttons only ask the presenter for data, and the matching popup opens when that data comes back
 * through updateScenes or showDivideChoices. When the toolbar window closes, the dismiss listener
 * is told, so one must be set before show.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.model.WallSession;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.AppUtil;
import app.util.ListUtils;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.ismc.ismcback.ISMCBackActivity;
import com.hikvision.keyboards.ui.ismc.ismcvideowall.VideoWallPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class IsmcWallToolbarPopup extends BasePopup implements android.view.View.OnClickListener {

    private LinearLayout videoWallButton;
    private LinearLayout sceneButton;
    private LinearLayout divideButton;
    private LinearLayout backButton;
    private LinearLayout enlargeLayout;
    private ImageView enlargeImage;
    private TextView enlargeText;

    /**
     * Holds the wall server list popup, opened by the wall choice button.
     */
    private IsmcWallListPopup dividePopup;
    private ToolbarScenePopup scenePopup;
    private DivideFramePopup divideFrame;

    private IsmcToolbarDismissListener dismissListener;
    private VideoWallPresenter wallCallback;

    public IsmcWallToolbarPopup(Activity activity, VideoWallPresenter wallCallback, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        this.wallCallback = wallCallback;
        initView();
        bindClicks();
    }

    /**
     * Each of these dismiss helpers does nothing until its popup exists. Otherwise it closes the
     * popup and clears the matching button's selection, which onClick reads as open.
     */
    private void dismissDivideFrame() {
        if (divideFrame != null) {
            divideFrame.dismiss();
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
        if (dividePopup != null) {
            dividePopup.dismiss();
            videoWallButton.setSelected(false);
        }
    }

    private void prepareShow() {
    }

    private void initView() {
        View popupView = View.inflate(activity, R.layout.view_ismc_video_wall_toolbar, null);//实例化一个contentView

        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(248.0F), ScreenUtils.dpToPx(388.0F));
        // Unlike its child popups, this window is focusable and closes on outside touches. That
        // close fires the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);// 设置PopupWindow可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reports to the owner first, then runs dismiss to close the children and deselect
                // their buttons.
                dismissListener.onDismiss();
                dismiss();
            }
        });

        videoWallButton = popupView.findViewById(R.id.ismc_video_wall_choice);
        sceneButton = popupView.findViewById(R.id.ismc_video_wall_scene);
        divideButton = popupView.findViewById(R.id.ismc_video_wall_divided);
        backButton = popupView.findViewById(R.id.ismc_video_wall_back);
        enlargeLayout = popupView.findViewById(R.id.ismc_wall_enlarge_layout);
        enlargeImage = popupView.findViewById(R.id.ismc_wall_enlarge_img);
        enlargeText = popupView.findViewById(R.id.ismc_wall_enlarge_text);
    }

    private void bindClicks() {
        videoWallButton.setOnClickListener(this);
        sceneButton.setOnClickListener(this);
        divideButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Only the text is clickable. It starts loading and asks the presenter to prepare the
        // wall. The label and icon change only when the owner calls setEnlarged.
        enlargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingManager.showWithTimeout(activity);
                wallCallback.prepareWall();
            }
        });
    }

    /**
     * Builds the division popup once and keeps it. cancel runs on every call: it empties the old
     * choices and starts the timed loading display before showDivideChoices passes in the new
     * ones. onClose is left empty here, so cancel reports nothing further.
     */
    private void showDivideFrame() {
        if (divideFrame == null) {
            divideFrame = new DivideFramePopup(activity, contentView);
            divideFrame.setListener(new DivideFramePopup.DivideFrameListener() {
                @Override
                public void onDivide(int divide) {
                    // A picked count closes the whole toolbar, this popup included, and then the
                    // presenter is told to make that count active.
                    LoadingManager.showWithTimeout(activity);
                    dismiss();
                    wallCallback.setActiveWindow(divide);
                }

                @Override
                public void onClose() {
                }
            });
        }

        divideFrame.cancel();

        divideButton.setSelected(true);
    }

    private void showScenePopup() {
        if (scenePopup == null) {
            // Built with 1, where the HikCentral toolbar passes 102.
            scenePopup = new ToolbarScenePopup(activity, contentView, 1);
            scenePopup.setListener(new ToolbarScenePopup.ToolbarSceneListener() {
                @Override
                public void onSceneSave(int sceneId) {
                    wallCallback.selectChannelById(sceneId);
                }

                @Override
                public void onSceneLoad(int sceneId) {
                    wallCallback.setDisplayMode(sceneId);
                }

                @Override
                public void onSceneClose() {

                }

                // A dismiss from the scene popup closes the whole toolbar.
                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
        }

        // Does not place the popup itself. updateScenes calls this, then hands the scenes to
        // setScenes.
        sceneButton.setSelected(true);
    }

    private void showWallPopup() {
        if (dividePopup == null) {
            dividePopup = new IsmcWallListPopup(activity, contentView, wallCallback);
            dividePopup.setDismissListener(new IsmcWallListPopup.IsmcWallListDismissListener() {
                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
        }

        // show also starts loading and asks the presenter to refresh cameras. The server list is
        // filled later through updateWalls.
        dividePopup.show();
        videoWallButton.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ismc_video_wall_choice: {
                // A selected button means its popup is open, so a second tap closes it and nothing
                // else.
                if (videoWallButton.isSelected()) {
                    dismissWallPopup();
                    return;
                }

                // Opening the wall list closes the scene popup. The break then reaches the shared
                // dismissDivideFrame, so the division frame closes too.
                showWallPopup();
                dismissScenePopup();
                break;
            }
            case R.id.ismc_video_wall_scene: {
                if (sceneButton.isSelected()) {
                    dismissScenePopup();
                    return;
                }

                // This button does not open the scene popup. It closes the other two children,
                // starts loading and asks the presenter to close all windows. The scene popup
                // opens only when updateScenes receives a non-empty list.
                dismissWallPopup();
                dismissDivideFrame();
                LoadingManager.showWithTimeout(activity);
                wallCallback.closeAllWindows();
                return;
            }
            case R.id.ismc_video_wall_divided: {
                // If the division frame is open, break falls to dismissDivideFrame below, so a
                // second tap closes it.
                if (divideButton.isSelected()) {
                    break;
                }

                dismissWallPopup();
                dismissScenePopup();
                LoadingManager.showWithTimeout(activity);
                // The division frame opens only once showDivideChoices is called with a non-empty
                // list.
                wallCallback.showWallSettings();
                return;
            }
            case R.id.ismc_video_wall_back: {
                // Playback needs a selected window. Its window id and sub-window index go to
                // ISMCBackActivity as extras. With no selection, only a warning toast is shown and
                // the toolbar stays open.
                VideoWinStruct winStruct = wallCallback.getCurrentResource();
                if (winStruct != null) {
                    dismiss();
                    Intent intent = new Intent(activity, ISMCBackActivity.class);
                    intent.putExtra("key_select_win_hWin", winStruct.winId);
                    intent.putExtra("key_select_win_sub_win", winStruct.currentIndex);
                    activity.startActivity(intent);
                } else {
                    ToastUtils.showWarnResource(R.string.select_window_first);
                }
                return;
            }
            default:
                return;
        }

        // Reached only through a break: after the wall list opens, or on a second tap of the
        // divide button.
        dismissDivideFrame();
    }

    @Override
    public void dismiss() {
        // Closes every child and clears its button before the base class closes the toolbar
        // window.
        dismissWallPopup();
        dismissScenePopup();
        dismissDivideFrame();
        super.dismiss();
    }

    public interface IsmcToolbarDismissListener {
        void onDismiss();
    }

    public void showDivideChoices(List<Integer> divChoices) {
        // An empty list shows an error toast instead of opening the frame.
        if (ListUtils.isEmpty(divChoices)) {
            ToastUtils.showFailResource(R.string.get_info_err);
        } else {
            showDivideFrame();
            divideFrame.show(divChoices);
        }
    }

    public void setEnlarged(boolean isEnlarged) {
        // false restores the enlarge icon and label, and true switches both to reduce.
        if (!isEnlarged) {
            enlargeImage.setImageResource(R.drawable.toolbar_enlarge_selector);
            enlargeText.setText(activity.getResources().getString(R.string.video_wall_enlarge));
        } else {
            enlargeImage.setImageResource(R.drawable.toolbar_reduce_selector);
            enlargeText.setText(activity.getResources().getString(R.string.video_wall_reduce));
        }
    }

    public void updateScenes(List<SceneInfo> sceneInfos) {
        // An empty list shows a toast instead of opening the scene popup.
        if (ListUtils.isEmpty(sceneInfos)) {
            ToastUtils.showFailResource(R.string.scene_list_empty);
        } else {
            showScenePopup();
            scenePopup.setScenes(sceneInfos);
        }
    }

    public void updateWalls(ArrayList<WallSession> servers) {
        // Works only after the wall button has opened the list once, because that creates the
        // popup.
        dividePopup.updateServers(servers);
    }

    public void setDismissListener(IsmcToolbarDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void show() {
        prepareShow();
        // Placed 2 dp in from the end edge and 72 dp down. The children use a 244 dp end offset,
        // which puts them next to this 248 dp wide toolbar.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(2.0F), ScreenUtils.dpToPx(72.0F));
    }
}
