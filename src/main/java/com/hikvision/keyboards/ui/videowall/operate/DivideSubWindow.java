/*
 * Shows a floating list of divide options, supplied by OpenIconAdapter, as its own 124 x 566 px
 * system-alert window placed beside a given screen point. A click on an item sends that item's int
 * value to DivideSubListener. The constructor inflates the list first, then attaches the click
 * handler, then creates the WindowManager, the layout params and the adapter that show, hide and
 * the click handler use. Calling show while the window is visible removes it instead.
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

import app.adapter.OpenIconAdapter;

import com.hikvision.keyboards.R;

public class DivideSubWindow {

    private Activity activity;

    private View rootView;

    private ListView listView;

    private OpenIconAdapter adapter;

    private WindowManager windowManager;

    private WindowManager.LayoutParams params;

    private DivideSubListener listener;

    public DivideSubWindow(Activity activity) {

        this.activity = activity;

        initView();

        bindListeners();

        initAdapter();
    }

    /**
     * If there is room (x is at least the 124 px popup width), the popup's left edge goes 124 px
     * left of x; otherwise it is placed at x + 208. Example: x = 500 gives 376, x = 100 gives 308.
     */
    private int adjustX(int x) {
        if (x >= 124) {
            return x - 124;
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

        adapter = new OpenIconAdapter(activity, R.layout.item_video_wall_opr_divide);

        listView.setAdapter(adapter);
    }

    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(activity);

        rootView = inflater.inflate(R.layout.view_toolbar_divide_frame, null);

        listView = rootView.findViewById(R.id.divide_list);
    }

    private void bindListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter's item at the clicked position is passed on as an int divide value;
                // listener must be set before any click.
                listener.onDivideSelected(adapter.getItem(position));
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
     * Works as a toggle: when not shown it sets up the layout and adds the window, and when
     * already shown it removes the window. FLAG_NOT_FOCUSABLE keeps the popup from taking key
     * input focus.
     */
    public void show(int x, int y) {

        if (!rootView.isShown()) {

            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            params.format = PixelFormat.RGBA_8888;

            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.gravity = Gravity.START | Gravity.TOP;

            params.x = adjustX(x);

            params.y = adjustY(y);

            params.width = 124;

            params.height = 566;

            windowManager.addView(rootView, params);

        } else {
            windowManager.removeViewImmediate(rootView);
        }
    }

    public void setListener(DivideSubListener listener) {

        this.listener = listener;
    }

    public interface DivideSubListener {

        void onDivideSelected(int divide);
    }
}
