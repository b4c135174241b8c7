/*
 * Offers a two-choice popup for a single-pane or four-pane split, anchored to the given view. Taps
 * on the two images are mapped to 1 or 4 and passed to the LiveDividedListener set through
 * setListener. Closing the popup clears the selected state of the anchor view, so the button that
 * opened it no longer shows as selected.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;

public class LiveDividedPopup extends BasePopup implements View.OnClickListener {

    private LiveDividedListener listener;

    public LiveDividedPopup(Activity activity, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        setupView();
    }

    private void setupView() {
        View view = View.inflate(activity, R.layout.pop_live_divided, null);
        view.findViewById(R.id.pop_divided_1_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_4_img).setOnClickListener(this);

        // 124 by 260 dp, converted to pixels, with room for only the two images.
        popupWindow = new PopupWindow(view, ScreenUtils.dpToPx(124f), ScreenUtils.dpToPx(260f));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only the anchor's selected state changes on close. The listener has no dismiss
                // callback.
                contentView.setSelected(false);
            }
        });
    }

    public void setListener(LiveDividedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Placed at the top end corner, 180 dp in and 72 dp down.
        popupWindow.showAtLocation(this.contentView, Gravity.END | Gravity.TOP,
                ScreenUtils.dpToPx(180f), ScreenUtils.dpToPx(72f));
    }

    @Override
    public void onClick(View v) {
        // An id other than the two images falls to default, and nothing is reported.
        switch (v.getId()) {
            case R.id.pop_divided_1_img:
                listener.onDividedSelected(1);
                break;
            case R.id.pop_divided_4_img:
                listener.onDividedSelected(4);
                break;
            default:
                break;
        }
    }

    public interface LiveDividedListener {
        void onDividedSelected(int divided);
    }

}
