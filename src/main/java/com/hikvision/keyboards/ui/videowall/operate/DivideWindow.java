/*
 * Shows the list of divide modes as a floating 124 x 566 px system-alert window beside a given
 * screen point. The list holds the ints passed to setData, and a click sends the int at that
 * position to DivideListener. The constructor inflates the list, attaches the click handler and
 * then creates the WindowManager, the layout params and the adapter (which starts with no items).
 * show toggles the window, and updatePosition moves it while it is visible, using the same adjustX
 * and adjustY placement.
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

import app.adapter.DividedIconAdapter;

import com.hikvision.keyboards.R;

import java.util.List;

public class DivideWindow {

    private Activity activity;

    private View rootView;

    private ListView listView;

    private DividedIconAdapter adapter;

    private WindowManager windowManager;

    private WindowManager.LayoutParams params;

    private DivideListener listener;

    public DivideWindow(Activity activity) {

        this.activity = activity;

        initView();

        bindListeners();

        initAdapter();
    }

    /**
     * Places the popup 124 px (its own width) left of x when x is at least 124; otherwise it goes
     * to x + 208. Example: x = 1680 gives 1556, x = 40 gives 248.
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

        // The adapter starts with null items; setData supplies the modes later.
        adapter = new DividedIconAdapter(activity, null, R.layout.item_video_wall_opr_divide);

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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
     * Works as a toggle: when not shown it adds the window at the adjusted point, and when shown
     * it removes it. FLAG_NOT_FOCUSABLE keeps the popup from taking key input focus.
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

    public void setData(List<Integer> divides) {

        adapter.setItems(divides);
    }

    public void setListener(DivideListener listener) {

        this.listener = listener;
    }

    /**
     * Does nothing unless the window is shown, so it is safe to call on every drag event;
     * otherwise it recomputes x and y with the same rules as show and updates the layout in place.
     */
    public void updatePosition(int x, int y) {

        if (rootView.isShown()) {

            params.x = adjustX(x);

            params.y = adjustY(y);

            windowManager.updateViewLayout(rootView, params);
        }
    }

    public interface DivideListener {

        void onDivideSelected(int divide);
    }
}
