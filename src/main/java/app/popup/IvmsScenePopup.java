/*
 * Lists the scenes of the current TV wall in a popup and applies the one the user picks. Each
 * show() first empties the list, shows a loading indicator and asks the IVMSPresenter to reopen
 * the current wall by its id. The list is refilled only when setScenes is later called with the
 * result. Tapping a scene shows loading again, passes its sceneIdx to the presenter's
 * setWindowMode and closes the popup. Every close is forwarded to the ScenePopupListener, which
 * must be set first.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.adapter.SceneSelectAdapter;
import app.model.win.SceneInfo;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.kps.ivms.IVMSPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.List;

public class IvmsScenePopup extends BasePopup {


    private SceneSelectAdapter adapter;
    private ListView listView;
    private ScenePopupListener dismissListener;

    /**
     * Only calls the inherited dismiss. The item click handler uses this to close the window after
     * a pick.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The presenter that supplies the wall id, reopens the wall and applies the chosen scene.
     */
    private IVMSPresenter listener;

    public IvmsScenePopup(Activity activity, IVMSPresenter kpsWinPresenter, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        this.listener = kpsWinPresenter;
        setupView();
    }

    /**
     * clears the list and reopens the current tv wall
     */
    private void resetScenes (){
        // Clearing first keeps scenes from an earlier opening off screen while the new request is
        // loading.
        adapter.clear();
        LoadingManager.showWithTimeout(activity);
        String tvWallId = listener.getTvWallId();
        listener.openTvWall(tvWallId);
    }

    private void setupView() {

        View popupView = View.inflate(activity, R.layout.pop_ivms_scene, null);
        listView = popupView.findViewById(R.id.pop_scene_list);

        adapter = new SceneSelectAdapter(activity, R.layout.item_scene_list_for_ivms);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(248f), ScreenUtils.dpToPx(614f));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SceneInfo sceneInfo = adapter.getItem(position);
                LoadingManager.showWithTimeout(activity);
                // The list position only picks the row; the presenter receives that row's
                // sceneIdx, not the position.
                listener.setWindowMode(sceneInfo.sceneIdx);
                dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
    }

    public void setScenes(List<SceneInfo> allScenes) {
        adapter.setItems(allScenes);

    }

    public void setDismissListener(ScenePopupListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        resetScenes ();
        // resetScenes runs before the window appears, so it opens on an empty list. It is anchored
        // at the top end, 108 dp in and 72 dp down.
        popupWindow.showAtLocation(this.contentView, Gravity.END | Gravity.TOP,
                ScreenUtils.dpToPx(108f), ScreenUtils.dpToPx(72f));
    }

    public interface ScenePopupListener {

        void onDismiss();
    }

}
