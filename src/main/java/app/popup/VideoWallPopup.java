/*
 * Lets the user pick one video wall from a list and reports the choice. setVideoWalls fills the
 * adapter, and show() places the popup horizontally centred, 72 dp below the top of the anchor's
 * window. Tapping a row passes that row's WallInfo to the listener and then closes the popup.
 * Every close, from a pick or an outside touch, is also reported through onDismiss, so the
 * listener must be set before the popup is shown.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.adapter.PairTextAdapter;
import app.model.WallInfo;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;

import java.util.List;

public class VideoWallPopup extends BasePopup {

    private PairTextAdapter adapter;
    private ListView listView;
    private VideoWallListener listener;

    public VideoWallPopup(Activity activity, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        setupView();
        bindListeners();
    }

    private void setupView() {
        View view = View.inflate(activity, R.layout.popup_window_video_wall, null);
        listView = view.findViewById(R.id.video_wall_list);

        adapter = new PairTextAdapter(activity, R.layout.item_video_wall_name_list);
        listView.setAdapter(adapter);

        // The 260 by 228 dp size is converted to pixels for the current density.
        popupWindow = new PopupWindow(view, ScreenUtils.dpToPx(260f), ScreenUtils.dpToPx(228f));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is reported before dismiss is called, so the listener sees it ahead of
                // the dismiss callback this close triggers.
                listener.onVideoWallSelected(adapter.getItem(position));
                dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void setVideoWalls(List<WallInfo> allWalls) {
        adapter.setItems(allWalls);
    }

    public void setListener(VideoWallListener listener) {
        this.listener = listener;
    }

    public void show() {
        // With Gravity.CENTER and an x of 0, the window is centred horizontally, and only the 72
        // dp vertical offset applies.
        popupWindow.showAtLocation(this.contentView, Gravity.TOP | Gravity.CENTER,
                0, ScreenUtils.dpToPx(72f));
    }

    public interface VideoWallListener {

        void onVideoWallSelected(WallInfo wallInfo);

        void onDismiss();
    }

}
