/*
 * Lets the user walk the HikCentral wall resource tree level by level and pick a wall, keeping a
 * breadcrumb of the path. Construction resets the crumb to the root label and asks the presenter
 * for root data. Results come back through updateList. Depending on whether the request came from
 * a row or a crumb, updateList either pushes onto the crumb path or truncates it. Picking a wall
 * stores its name and numeric id in AppState and preferences, then asks the presenter to load the
 * layout and tells the dismiss listener.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWallResource;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.adapter.TvWallListAdapter;
import app.model.WallInfo;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.kps.hikcentral.HikCentralPresenterApi;
import com.hikvision.keyboards.ui.widget.CrumbView;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses wall resources along a breadcrumb path. Only groups (type 1) and walls (type 3) reach
 * the list: picking a group opens it, picking a wall selects that wall.
 */
public class WallListPopup extends BasePopup {

    private CrumbView crumbView;
    private ListView wallListView;

    private TvWallListAdapter adapter;

    /**
     * selectedResource and fromCrumb record the last navigation request. updateList arrives later
     * and uses them to decide how the crumb path changes.
     */
    private JNIWallResource selectedResource;
    private WallListDismissListener dismissListener;
    private boolean fromCrumb = false;
    private HikCentralPresenterApi callback;

    public WallListPopup(Activity activity, HikCentralPresenterApi callback, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        this.callback = callback;
        initView();
        bindListeners();
        // Runs last because it needs crumbView from initView. Its root request leads back to
        // updateList with no selection yet.
        initState();
    }

    private void initState() {
        crumbView.resetRoot(activity.getResources().getString(R.string.key_board_video_wall));
        LoadingManager.showWithTimeout(activity);
        callback.refreshRootData(0);
    }

    private void initView() {
        View popupView = View.inflate(activity, R.layout.pop_ivms_title, null);
        // Unlike the other list popups, this inflated view gets a shadow background of its own.
        popupView.setBackgroundResource(R.drawable.pop_shadow_bg);

        crumbView = popupView.findViewById(R.id.crumb_view);
        wallListView = popupView.findViewById(R.id.tv_wall_list);
        adapter = new TvWallListAdapter(activity, R.layout.item_tv_wall_list);
        wallListView.setAdapter(adapter);

        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(498.0F), ScreenUtils.dpToPx(428.0F));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
    }

    private void bindListeners() {
        crumbView.setItemClickListener(new CrumbView.ItemClickListener() {
            @Override
            public void onCrumbClick(JNIWallResource resource) {
                // Returning through a crumb sets fromCrumb, so the next updateList cuts the path
                // at this crumb instead of adding it.
                fromCrumb = true;
                selectedResource = resource;

                // type -1 is the root crumb
                if (resource.type == -1) {
                    // The root crumb reads the presenter's current resource list and calls
                    // updateList directly, with no new load or loading display.
                    updateList(callback.getWallResources());
                } else {
                    LoadingManager.showWithTimeout(activity);
                    callback.loadWallResources(resource.code);
                }
            }
        });

        wallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JNIWallResource resource = adapter.getItem(position);
                // Type 3 is a wall. The list holds only types 1 and 3 after filtering, so any
                // other row is a group and is opened.
                if (resource.type == 3) {
                    WallInfo wallInfo = AppState.getInstance().getHikCentralWall();
                    wallInfo.name = resource.name;
                    // Integer.parseInt throws NumberFormatException if the code is not a decimal
                    // integer.
                    wallInfo.wallId = Integer.parseInt(resource.code);

                    // Persist
                    JNIDevObj devObj = AppState.getInstance().getDeviceObject();
                    // The key is the device and name joined by an underscore, the same format the
                    // iSMC wall list uses. The value is the wall id as text, for example 12
                    // becomes "12".
                    PrefsUtils.putString(devObj.device + "_" + devObj.name, String.valueOf(wallInfo.wallId));

                    LoadingManager.showWithTimeout(activity);
                    callback.loadLayout();
                    // This popup does not close itself. The toolbar's listener closes the whole
                    // toolbar, this popup included.
                    dismissListener.onDismiss();
                } else {
                    // A group pick moves one level down. Clearing fromCrumb makes the returned
                    // list push this group onto the path.
                    fromCrumb = false;
                    selectedResource = resource;
                    LoadingManager.showWithTimeout(activity);
                    callback.loadWallResources(resource.code);
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Keeps only type 1 and 3 entries, so the result may be empty. A null list throws. The path
     * changes only once a resource has been selected, so the first load leaves just the root crumb.
     */
    public void updateList(List<JNIWallResource> list) {

        List<JNIWallResource> newList = new ArrayList<>();
        // For example, entries of types 1, 2 and 3 leave two, the first and third, in their
        // original order.
        for (JNIWallResource resource : list) {
            if (resource.type == 1 || resource.type == 3) {
                newList.add(resource);
            }
        }

        if (selectedResource != null) {
            if (fromCrumb) {
                crumbView.truncateTo(selectedResource);
            } else {
                crumbView.pushResource(selectedResource);
            }
        }
        adapter.setItems(newList);
    }

    public void setDismissListener(WallListDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface WallListDismissListener {
        void onDismiss();
    }

    public void show() {
        // Placed 244 dp in from the end edge and 72 dp down, beside the toolbar.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(244.0F), ScreenUtils.dpToPx(72.0F));
    }
}
