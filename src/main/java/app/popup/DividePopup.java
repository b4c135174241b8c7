/*
 * Offers six fixed division choices as images in a popup: 1, 4, 9, 16, 25 and 36. The tapped
 * choice is reported as that number to a DivideSelectListener. The popup itself is the click
 * handler for all six images, and onClick maps each view id to its count. It uses the same size
 * and placement as the list-based division popup. A listener must be set before any image is
 * tapped, since onClick calls it without a check.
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

public class DividePopup extends BasePopup implements android.view.View.OnClickListener {

    /**
     * Set through setListener. Each case in onClick calls it directly.
     */
    private DivideSelectListener listener;
    private View popupView;

    public DividePopup(Activity activity, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        initView();
        bindClicks();
    }

    private void initView() {
        popupView = View.inflate(activity, R.layout.pop_ismc_video_wall_divided, null);

        // Fixed at 124 by 566 dp. The window is non-focusable and not closed by outside touches,
        // so taps elsewhere reach the screen beneath. The empty BitmapDrawable gives the window a
        // background.
        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(124.0F), ScreenUtils.dpToPx(566.0F));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
    }

    private void bindClicks() {
        // Every image is routed to the same onClick. Adding a choice needs both a registration
        // here and a case in the switch below.
        popupView.findViewById(R.id.pop_divided_1_img).setOnClickListener(this);
        popupView.findViewById(R.id.pop_divided_4_img).setOnClickListener(this);
        popupView.findViewById(R.id.pop_divided_9_img).setOnClickListener(this);
        popupView.findViewById(R.id.pop_divided_16_img).setOnClickListener(this);
        popupView.findViewById(R.id.pop_divided_25_img).setOnClickListener(this);
        popupView.findViewById(R.id.pop_divided_36_img).setOnClickListener(this);
    }

    public interface DivideSelectListener {
        void onDivideSelected(int divide);
    }

    public void setListener(DivideSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Placed 244 dp in from the end edge and 72 dp down, next to the toolbar that opens it.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(244.0F), ScreenUtils.dpToPx(72.0F));
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. A view that is registered but has no matching case falls to
        // default, and nothing is reported.
        switch (v.getId()) {
            case R.id.pop_divided_16_img: {
                listener.onDivideSelected(16);
                break;
            }
            case R.id.pop_divided_1_img: {
                listener.onDivideSelected(1);
                break;
            }
            case R.id.pop_divided_25_img: {
                listener.onDivideSelected(25);
                break;
            }
            case R.id.pop_divided_36_img: {
                listener.onDivideSelected(36);
                break;
            }
            case R.id.pop_divided_4_img: {
                listener.onDivideSelected(4);
                break;
            }
            case R.id.pop_divided_9_img: {
                listener.onDivideSelected(9);
                break;
            }
            default:
                break;
        }
    }
}
