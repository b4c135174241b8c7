/*
 * Lets the user browse TV walls and their scenes in a list, with a breadcrumb trail above it. On
 * construction the trail is reset to a root label. The list is then filled from the presenter's
 * cached wall list, or, if that list is empty, a loading indicator is shown and the presenter is
 * asked to refresh wall status. Tapping a type 3 item hands its code to the presenter as a search
 * keyword and closes the popup. Tapping any other item, or a crumb, records it in selectedResource
 * and drilledDown. When updateWallList is called next, those two fields decide whether the trail
 * grows or is cut back.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hikvision.padsdk.JNIWallResource;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.adapter.TvWallListAdapter;
import app.util.ListUtils;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BasePopup;
import com.hikvision.keyboards.ui.kps.ivms.IVMSPresenter;
import com.hikvision.keyboards.ui.widget.CrumbView;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;
import java.util.List;

public class IvmsTvWallPopup extends BasePopup {



    private TvWallListAdapter adapter;
    private ListView listView;
    private WallPopupListener dismissListener;
    private IVMSPresenter listener;
    /**
     * The breadcrumb trail. loadWalls resets its root, and updateWallList pushes onto it or
     * truncates it.
     */
    private CrumbView crumbView;

    /**
     * whether the last selection came from the breadcrumb rather than the list
     */
    private boolean drilledDown = false;

    /**
     * the scene or wall that user selects
     */
    private JNIWallResource selectedResource;

    public IvmsTvWallPopup(Activity activity, IVMSPresenter kpsWinPresenter, View contentView) {
        this.contentView = contentView;
        this.activity = activity;
        this.listener = kpsWinPresenter;
        setupView();
        bindListeners();
        loadWalls();
    }

    private void loadWalls() {

        crumbView.resetRoot(activity.getResources().getString(R.string.key_board_video_wall));

        List<JNIWallResource> wallList = listener.getTvWallList();
        // Empty means nothing is cached yet, so the list stays blank until the refresh result
        // arrives through updateWallList.
        if(ListUtils.isEmpty(wallList)) {
            LoadingManager.showWithTimeout(activity);
            listener.refreshWallStatus();
        } else {
            updateWallList(wallList);
        }
    }

    private void setupView() {

        View popupView = View.inflate(activity, R.layout.pop_ivms_title, null);
        crumbView = popupView.findViewById(R.id.crumb_view);
        listView = popupView.findViewById(R.id.tv_wall_list);

        adapter = new TvWallListAdapter(activity, R.layout.item_tv_wall_list);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPx(498f), ScreenUtils.dpToPx(428f));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
    }

    private void bindListeners() {
        crumbView.setItemClickListener(new CrumbView.ItemClickListener() {
            @Override
            public void onCrumbClick(JNIWallResource window) {
                drilledDown = true;
                selectedResource = window;
                // A crumb of type -1 needs no request. The list is rebuilt at once from the
                // presenter's current wall list, and because drilledDown is true, the trail is
                // truncated to this crumb.
                if( window.type == -1) {
                    updateWallList(listener.getTvWallList());
                } else {
                    LoadingManager.showWithTimeout(activity);
                    listener.selectScene(window.code);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JNIWallResource resource = adapter.getItem(position);

                // Type 3 items end browsing. Their code goes to setSearchKeyword, and the popup
                // closes without changing the trail or selectedResource.
                if (resource.type == 3){
                    listener.setSearchKeyword(resource.code);
                    dismiss();
                } else {
                    // A false value makes the next updateWallList push this item onto the trail
                    // instead of truncating.
                    drilledDown = false;
                    selectedResource = resource;
                    LoadingManager.showWithTimeout(activity);
                    listener.selectScene(resource.code);
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });




    }



    /**
     * Keeps only type 1 and type 3 resources, in their original order. For example, a list of
     * types 1, 2, 3 becomes its first and third items. The trail is updated from the stored
     * selection before the adapter receives the filtered list. With no selection yet, the trail is
     * left at its root.
     */
    public void updateWallList(List<JNIWallResource> allData) {
        List<JNIWallResource> sceneAndWallData = new ArrayList<>();

        for (JNIWallResource resource: allData){
            if ((resource.type == 1) || (resource.type == 3)){
                sceneAndWallData.add(resource);
            }
        }
        // update the breadcrumb with the selected resource
        if(selectedResource != null) {
            if(drilledDown) {
                crumbView.truncateTo(selectedResource);
            } else {
                crumbView.pushResource(selectedResource);
            }
        }
        adapter.setItems(sceneAndWallData);
    }

    public void setDismissListener(WallPopupListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // The offsets 368 and 86 are not passed through dpToPx, so they are raw pixels from the
        // right and top edges.
        popupWindow.showAtLocation(this.contentView, Gravity.RIGHT | Gravity.TOP,
                368, 86);
    }
    public interface WallPopupListener {

        void onDismiss();
    }


}
