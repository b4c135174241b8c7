/*
 * Shows a popup of six tappable images that lets the user pick a window split of 1, 4, 9, 16, 25
 * or 36 panes. The constructor inflates the layout and builds the PopupWindow once. show() then
 * anchors it at the top end corner of the content view's window, 36 dp in and 72 dp down. Each tap
 * is mapped from the image id to its count and passed to the DividedListener, and every close is
 * reported to that same listener, so setListener must be called before the popup is shown.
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

public class IvmsDividedPopup extends BasePopup implements View.OnClickListener {

    /**
     * Receives both selections and dismiss events, and is null until setListener is called.
     */
    private DividedListener listener;

    public IvmsDividedPopup(Activity activity, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        setupView();
    }

    private void setupView() {
        View view = View.inflate(activity, R.layout.pop_ivms_divided, null);
        view.findViewById(R.id.pop_divided_1_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_4_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_9_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_16_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_25_img).setOnClickListener(this);
        view.findViewById(R.id.pop_divided_36_img).setOnClickListener(this);

        // The 124 by 614 dp size is converted to pixels so the window keeps its size across screen
        // densities.
        popupWindow = new PopupWindow(view, ScreenUtils.dpToPx(124f), ScreenUtils.dpToPx(614f));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // PopupWindow needs a non-null background on older Android releases before outside touches
        // and the back key can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void setListener(DividedListener listener) {
        this.listener = listener;
    }

    public void show() {
        popupWindow.showAtLocation(this.contentView, Gravity.END | Gravity.TOP,
                ScreenUtils.dpToPx(36f), ScreenUtils.dpToPx(72f));
    }

    @Override
    public void onClick(View v) {
        // The tapped view's id decides the count reported. An id not listed falls to default, and
        // nothing is reported.
        switch (v.getId()) {
            case R.id.pop_divided_1_img:
                listener.onDividedSelected(1);
                break;
            case R.id.pop_divided_4_img:
                listener.onDividedSelected(4);
                break;
            case R.id.pop_divided_9_img:
                listener.onDividedSelected(9);
                break;
            case R.id.pop_divided_16_img:
                listener.onDividedSelected(16);
                break;
            case R.id.pop_divided_25_img:
                listener.onDividedSelected(25);
                break;
            case R.id.pop_divided_36_img:
                listener.onDividedSelected(36);
                break;
            default:
                break;
        }
    }

    public interface DividedListener {
        void onDividedSelected(int divided);

        void onDismiss();
    }

}
