/*
 * Shows the list of scenes as a floating 248 x 566 px system-alert window beside a given screen
 * point, with a save control under the list. A click on a list item sends that item's sceneIdx to
 * SceneListener.onSceneSelected. The save control sends the adapter's selected index to
 * onSceneSave, or shows a failure toast when no selection exists. show toggles the window,
 * updatePosition moves it while it is visible, and setListener must be called before any click.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.win.SceneInfo;
import app.adapter.SceneAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

public class SceneWindow {

    private Activity activity;

    private View rootView;

    private ListView listView;

    private TextView saveText;

    private SceneAdapter adapter;

    private WindowManager windowManager;

    private WindowManager.LayoutParams params;

    private SceneListener listener;

    public SceneWindow(Activity activity) {

        this.activity = activity;

        initView();

        bindListeners();

        initAdapter();
    }

    /**
     * Same placement as the divide popups, using this popup's 246 px offset: x at least 246 gives
     * x - 246, otherwise x + 208. Example: x = 1680 gives 1434, x = 200 gives 408.
     */
    private int adjustX(int x) {
        if (x >= 246) {
            return x - 246;
        }

        return x + 208;
    }

    /**
     * The popup always starts 65 px below the given y.
     */
    private int adjustY(int y) {
        return y + 65;
    }

    private void initAdapter() {

        windowManager = activity.getWindowManager();

        params = new WindowManager.LayoutParams();

        adapter = new SceneAdapter(activity, null, R.layout.item_scene_list);

        listView.setAdapter(adapter);
    }

    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(activity);

        rootView = inflater.inflate(R.layout.view_toolbar_scene_frame, null);

        listView = rootView.findViewById(R.id.scene_list);

        saveText = rootView.findViewById(R.id.scene_save_text);
    }

    private void bindListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter item is cast to SceneInfo, and its sceneIdx, not the list position,
                // is what gets reported.
                SceneInfo info = (SceneInfo) adapter.getItem(position);

                listener.onSceneSelected(info.sceneIdx);
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An index of -1 means no current scene: a failure toast is shown and the listener
                // is not called.
                int position = adapter.getSelectedIndex();

                if (position == -1) {
                    ToastUtils.showFailResource(R.string.current_scene_invalid);
                    return;
                }
                // This passes the selected scene's sceneIdx.
                listener.onSceneSave(position);
            }
        });
    }

    public boolean isShowing() {

        return rootView.isShown();
    }

    public void hide() {

        if (rootView.isShown()) {

            windowManager.removeViewImmediate(rootView);
        }
    }

    /**
     * Works as a toggle: when not shown it adds the 248 px wide window at the adjusted point, and
     * when shown it removes it.
     */
    public void show(int x, int y) {

        if (!rootView.isShown()) {

            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            params.format = PixelFormat.RGBA_8888;

            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.gravity = Gravity.START | Gravity.TOP;

            params.x = adjustX(x);

            params.y = adjustY(y);

            params.width = 248;

            params.height = 566;

            windowManager.addView(rootView, params);

        } else {
            windowManager.removeViewImmediate(rootView);
        }
    }

    public void setData(List<SceneInfo> scenes) {

        adapter.setItems(scenes);
    }

    public void setListener(SceneListener listener) {

        this.listener = listener;
    }

    /**
     * Does nothing when the window is hidden; otherwise it moves the window with the same adjustX
     * and adjustY rules as show.
     */
    public void updatePosition(int x, int y) {

        if (rootView.isShown()) {
            
            params.x = adjustX(x);

            params.y = adjustY(y);

            windowManager.updateViewLayout(rootView, params);
        }
    }

    public interface SceneListener {

        void onSceneSelected(int sceneCode);

        /**
         * 保存场景
         *
         * @param sceneIdx 场景索引
         */
        void onSceneSave(int sceneIdx);
    }
}
