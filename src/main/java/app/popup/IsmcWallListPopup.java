/*
 * Lists wall servers as groups, with their walls as children, in an expandable list, and makes a
 * picked wall current for the iSMC flow. updateServers refills the list object the adapter was
 * built with. Choosing a child writes the wall id, ip and port into AppState's iSMC wall and
 * records the server ip in AppState and preferences. It also stores the wall id under a per-device
 * key, then asks the presenter to reconnect and reload. show starts the timed loading display and
 * asks the presenter to refresh cameras before placing the window.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hikvision.padsdk.JNIDevObj;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import app.adapter.VideoWallExpandableAdapter;
import app.model.WallInfo;
import app.model.WallSession;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.ismc.ismcvideowall.VideoWallPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;

public class IsmcWallListPopup extends BasePopup {

    private ExpandableListView expandableList;

    private VideoWallExpandableAdapter adapter;

    private IsmcWallListDismissListener dismissListener;
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<WallSession> wallServers = new ArrayList<>();
    private VideoWallPresenter callback;

    public IsmcWallListPopup(Activity activity, View contentView, VideoWallPresenter callback) {
        this.contentView = contentView;
        this.activity = activity;
        this.callback = callback;
        initView();
        bindListeners();
    }

    /**
     * Runs from show before the window is placed. It starts the timed loading display and asks the
     * presenter to refresh cameras.
     */
    private void notifyDismissed() {
        LoadingManager.showWithTimeout(activity);
        callback.refreshCameras();
    }

    private void initView() {
        // 498 by 428 dp, wider than the division popups, to fit server groups with their walls.
        View popupView = View.inflate(activity, R.layout.pop_ismc_wall, null);//实例化一个contentView

        expandableList = popupView.findViewById(R.id.video_wall_expendable_list);
        adapter = new VideoWallExpandableAdapter(activity, wallServers, expandableList);
        expandableList.setAdapter(adapter);

        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(498.0F), ScreenUtils.dpToPx(428.0F));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
    }

    private void bindListeners() {
        expandableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the session's tvms ip as AppState's iSMC server ip. A null session or a
                // null tvms is skipped.
                long packedPosition = expandableList.getExpandableListPosition(position);
                // getExpandableListPosition turns the flat row index into a packed group/child
                // value. A null type means the row maps to neither, so there is no group to read.
                if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                    return;
                }
                // Any group or child row resolves to its group here, so tapping anywhere under a
                // server selects that server's ip.
                WallSession wallSession = adapter.getGroup(ExpandableListView.getPackedPositionGroup(packedPosition));
                if (wallSession != null && wallSession.tvms != null) {
                    String currentServerTag = wallSession.tvms.ip;
                    AppState.getInstance().setIsmcServerIp(currentServerTag);
                }
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The wall object from AppState is updated field by field, not replaced.
                WallInfo wallInfo = AppState.getInstance().getIsmcWall();
                WallSession currentSession = adapter.getGroup(groupPosition);
                // The child's id becomes the wall id, while ip and port come from the group's
                // tvms. Unlike the item-click path, this one has no null check on tvms.
                wallInfo.wallId = adapter.getChild(groupPosition, childPosition).id;
                wallInfo.ip = currentSession.tvms.ip;
                wallInfo.port = currentSession.tvms.port;

                // This popup closes, and the dismiss listener is told, before loading starts. The
                // toolbar's listener then closes the whole toolbar. A dismiss listener must be set
                // before any child is picked.
                dismiss();
                dismissListener.onDismiss();
                LoadingManager.showWithTimeout(activity);
                JNIDevObj devObj = AppState.getInstance().getDeviceObject();
                AppState.getInstance().setIsmcServerIp(currentSession.tvms.ip);
                // Persist New
                PrefsUtils.putString("ismc_wall_server_ip_key", currentSession.tvms.ip);
                // Remember the wall per device
                PrefsUtils.putString(devObj.device + "_" + devObj.name, String.valueOf(wallInfo.wallId));
                // Reconnect is requested before reload. Returning true marks the child click as
                // handled.
                callback.reconnectWall();
                callback.reloadWall();
                return true;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Clears and refills the list rather than assigning a new one, because the adapter keeps the
     * original list. A null argument throws from addAll.
     */
    public void updateServers(ArrayList<WallSession> servers) {
        this.wallServers.clear();
        wallServers.addAll(servers);
        adapter.notifyDataSetChanged();
    }

    public void setDismissListener(IsmcWallListDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface IsmcWallListDismissListener {
        void onDismiss();
    }

    public void show() {
        notifyDismissed();
        // Placed 244 dp in from the end edge and 72 dp down, beside the toolbar.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(244.0F), ScreenUtils.dpToPx(72.0F));
    }
}
