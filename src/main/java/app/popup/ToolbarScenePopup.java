/*
 * Shows a toolbar scene list with a save action and reports loads, saves and closes to a
 * ToolbarSceneListener. The popup is built in the constructor but only appears when setScenes
 * supplies the list, which fills the adapter and shows the window in one step. Tapping a scene
 * shows loading and asks the listener to load its sceneIdx. The save text saves the adapter's
 * selected index, or shows a failure toast when nothing is selected. confirm() empties the list,
 * shows loading and asks the listener to close the scene. Every tap also reports onDismiss to the
 * listener.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapter.SceneSelectAdapter;
import app.model.win.SceneInfo;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

public class ToolbarScenePopup extends BasePopup {

    /**
     * parent view
     */
    private View popupView;

    private TextView saveText;
    private SceneSelectAdapter adapter;
    private ListView listView;

    private ToolbarSceneListener listener;

    /**
     * Fixed at construction and read only in setupView.
     */
    private int sceneType;

    public ToolbarScenePopup(Activity activity, View contentView, int sceneType) {
        this.contentView = contentView;
        this.activity = activity;
        this.sceneType = sceneType;
        setupView();
        bindListeners();
    }

    private void resetAndClose() {
        adapter.clear();
        LoadingManager.showWithTimeout(activity);
        listener.onSceneClose();
    }

    private void setupView() {

        popupView = View.inflate(activity, R.layout.view_toolbar_scene_frame, null);
        saveText = popupView.findViewById(R.id.scene_save_text);
        // these scene types cannot save scenes
        if(sceneType == 102 || sceneType == 4) {
            saveText.setVisibility(View.GONE);
        }
        listView = popupView.findViewById(R.id.scene_list);

        adapter = new SceneSelectAdapter(activity, R.layout.item_ismc_scene_list);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(260f), ScreenUtils.dpToPx(566f));
        // Unlike the other popups here, outside taps do not close this window, and with no focus
        // it gets no back key events.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loading is shown before the listener is called, so the indicator covers the
                // scene load request.
                LoadingManager.showWithTimeout(activity);
                SceneInfo sceneInfo = adapter.getItem(position);
                listener.onSceneLoad(sceneInfo.sceneIdx);
                listener.onDismiss();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingManager.showWithTimeout(activity);
                int checkedPosition = adapter.getSelectedIndex();
                // A value of -1 from getSelectedIndex means no row is selected. The loading
                // indicator shown just above is closed again because no save request is made.
                if (checkedPosition == -1) {
                    ToastUtils.showFailResource(R.string.current_scene_invalid);
                    LoadingManager.dismiss();
                } else {
                    listener.onSceneSave(checkedPosition);
                }
                // onDismiss is reported after both outcomes, including a save that failed for lack
                // of a selection.
                listener.onDismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setScenes(List<SceneInfo> allScenes) {
        adapter.setItems(allScenes);
        // Filling and showing happen together, so the window appears only once scenes are known.
        // It is placed at the top end, 244 dp in and 72 dp down.
        popupWindow.showAtLocation(this.contentView, Gravity.END | Gravity.TOP,
                ScreenUtils.dpToPx(244f), ScreenUtils.dpToPx(72f));
    }

    public void setListener(ToolbarSceneListener listener) {
        this.listener = listener;
    }

    /**
     * The public entry point to resetAndClose. The list stays empty until setScenes is called
     * again.
     */
    public void confirm() {
        resetAndClose();
    }

    public interface ToolbarSceneListener {

        void onSceneSave(int selectedIndex);

        void onSceneLoad(int sceneIdx);

        void onSceneClose();

        void onDismiss();
    }

}
