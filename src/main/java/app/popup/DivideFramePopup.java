/*
 * Shows a list of division counts in a popup at the top end of the content view, and reports
 * either the picked count or a close to one DivideFrameListener. The constructor inflates the list
 * and wires the row click. After that, show(list) only replaces the adapter's items and places the
 * window. cancel empties the items, starts the timed loading display and reports onClose. A
 * listener must be set before any row is tapped or cancel is called, because both call it without
 * a check.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.adapter.DividedIconAdapter;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.List;

public class DivideFramePopup extends BasePopup {

    private View frameView;
    private DividedIconAdapter adapter;
    private ListView divideListView;
    private DivideFrameListener listener;

    public DivideFramePopup(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        initView();
        bindListeners();
    }

    private void onCancel() {
        adapter.clear();
        LoadingManager.showWithTimeout(activity);
        listener.onClose();
    }

    private void initView() {
        frameView = View.inflate(activity, R.layout.view_toolbar_divide_frame, null);

        divideListView = frameView.findViewById(R.id.divide_list);
        // The adapter starts with no items; show supplies them each time the popup opens.
        adapter = new DividedIconAdapter(activity, null, R.layout.item_video_wall_opr_divide);
        divideListView.setAdapter(adapter);

        // Fixed at 124 by 566 dp, converted to pixels. The window is not focusable and is not
        // closed by outside touches, so it stays up while the user touches the rest of the screen.
        // The empty BitmapDrawable gives the window a background.
        popupWindow = new PopupWindow(frameView, ScreenUtils.dpToPx(124.0F), ScreenUtils.dpToPx(566.0F));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
    }

    private void bindListeners() {
        divideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the adapter's value at the tapped row, so the listener receives the
                // division count itself, not the row index.
                listener.onDivide(adapter.getItem(position));
            }
        });
    }

    public void show(List<Integer> dividedType) {
        adapter.setItems(dividedType);
        // Placed 244 dp in from the end edge and 72 dp down from the top, beside the toolbar that
        // opens it.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(244.0F), ScreenUtils.dpToPx(72.0F));
    }

    public interface DivideFrameListener {
        void onDivide(int divide);
        void onClose();
    }

    public void setListener(DivideFrameListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        onCancel();
    }
}
