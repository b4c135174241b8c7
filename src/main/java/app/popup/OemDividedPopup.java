/*
 * Shows a popup of six tappable images that lets the user pick a split of 1, 4, 6, 8, 9 or 16
 * panes. The layout and PopupWindow are built once in the constructor, and show() anchors the
 * window at the top end corner, 36 dp in and 72 dp down. Each tap is mapped from the image id to
 * its count and passed to the OemDividedListener. Every close is reported to the same listener, so
 * setListener must be called before the popup is shown.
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

public class OemDividedPopup extends BasePopup implements View.OnClickListener {

    /**
     * Receives selections and dismiss events, and is null until setListener is called.
     */
    private OemDividedListener listener;

    public OemDividedPopup(Activity activity, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        setupView();
    }

    private void setupView() {
        View view = View.inflate(activity, R.layout.pop_oem_divided, null);
        view.findViewById(R.id.pop_divided_1_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_4_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_6_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_8_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_9_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_16_img).setOnClickListener(this);

        // The 124 by 614 dp size is converted to pixels for the current density.
        popupWindow = new PopupWindow(view, ScreenUtils.dpToPx(124f), ScreenUtils.dpToPx(614f));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // PopupWindow needs a non-null background on older Android releases before outside touches
        // and the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, including an outside touch or back press, not just after a
                // tap.
                listener.onDismiss();
            }
        });
    }

    public void setListener(OemDividedListener listener) {
        this.listener = listener;
    }

    public void show() {
        popupWindow.showAtLocation(this.contentView, Gravity.END | Gravity.TOP,
                ScreenUtils.dpToPx(36f), ScreenUtils.dpToPx(72f));
    }

    @Override
    public void onClick(View v) {
        // The tapped image's id picks the count. Any other id falls to default, and nothing is
        // reported.
        switch (v.getId()) {
            case R.id.pop_divided_1_img:
                listener.onDividedSelected(1);
                break;
            case R.id.pop_divided_4_img:
                listener.onDividedSelected(4);
                break;
            case R.id.pop_divided_6_img:
                listener.onDividedSelected(6);
                break;
            case R.id.pop_divided_8_img:
                listener.onDividedSelected(8);
                break;
            case R.id.pop_divided_9_img:
                listener.onDividedSelected(9);
                break;
            case R.id.pop_divided_16_img:
                listener.onDividedSelected(16);
                break;
            default:
                break;
        }
    }

    public interface OemDividedListener {
        void onDividedSelected(int divided);

        void onDismiss();
    }

}
